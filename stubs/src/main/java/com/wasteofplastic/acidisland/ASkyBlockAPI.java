// Stand-in for AcidIsland's API: the ASkyBlock stand-in's island logic, with islands of its own.
package com.wasteofplastic.acidisland;

public class ASkyBlockAPI extends com.wasteofplastic.askyblock.ASkyBlockAPI {

	private static final ASkyBlockAPI instance = new ASkyBlockAPI();

	public static ASkyBlockAPI getInstance() {
		return instance;
	}
}
