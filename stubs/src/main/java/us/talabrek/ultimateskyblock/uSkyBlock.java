// Stand-in for uSkyBlock: islands by leader name with fractional levels, on the ASkyBlock stand-in's island logic.
package us.talabrek.ultimateskyblock;

import com.wasteofplastic.askyblock.ASkyBlockAPI;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class uSkyBlock {

	private static final uSkyBlock instance = new uSkyBlock();

	private final ASkyBlockAPI islands = new ASkyBlockAPI();

	public static uSkyBlock getInstance() {
		return instance;
	}

	public static uSkyBlock getAPI() {
		return instance;
	}

	public void addIsland(String leader, double level, Location centre) {
		this.islands.addIsland(leader, level, centre);
	}

	public IslandInfo getIslandInfo(Location loc) {
		return new IslandInfo(this.islands.getOwnerName(loc));
	}

	public double getIslandLevel(Player player) {
		return this.islands.getLevel(player.getUniqueId());
	}

	public static class IslandInfo {

		private final String leader;

		public IslandInfo(String leader) {
			this.leader = leader;
		}

		public String getLeader() {
			return this.leader;
		}
	}
}
