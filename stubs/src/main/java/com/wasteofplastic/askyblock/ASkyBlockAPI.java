// Stand-in for ASkyBlock's API: islands that the host registers, each a fixed square around its centre.
package com.wasteofplastic.askyblock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ASkyBlockAPI {

	private static final ASkyBlockAPI instance = new ASkyBlockAPI();
	/**
	 * Fixed here; ASkyBlock takes the island size from its settings.
	 */
	private static final int ISLAND_SIZE = 100;

	private final List<Island> islands = new ArrayList<Island>();

	public static ASkyBlockAPI getInstance() {
		return instance;
	}

	public void addIsland(String owner, double level, Location centre) {
		this.islands.add(new Island(owner, level, centre));
	}

	/**
	 * The centre of the island that holds loc, or null; the candidates' set is not needed here.
	 */
	public Location locationIsOnIsland(Set<Location> candidates, Location loc) {
		Island island = this.islandAt(loc);
		return island == null ? null : island.centre;
	}

	public UUID getOwner(Location loc) {
		String owner = this.getOwnerName(loc);
		return owner == null ? null : Player.idOf(owner);
	}

	public int getIslandLevel(UUID owner) {
		return (int) this.getLevel(owner);
	}

	public String getOwnerName(Location loc) {
		Island island = loc == null ? null : this.islandAt(loc);
		return island == null ? null : island.owner;
	}

	public double getLevel(UUID owner) {
		for (Island island : this.islands) {
			if (Player.idOf(island.owner).equals(owner)) {
				return island.level;
			}
		}
		return 0;
	}

	private Island islandAt(Location loc) {
		for (Island island : this.islands) {
			if (island.centre.getWorld() == loc.getWorld() && Math.abs(loc.getX() - island.centre.getX()) * 2 < ISLAND_SIZE
					&& Math.abs(loc.getZ() - island.centre.getZ()) * 2 < ISLAND_SIZE) {
				return island;
			}
		}
		return null;
	}

	private static final class Island {

		private final String owner;
		private final double level;
		private final Location centre;

		private Island(String owner, double level, Location centre) {
			this.owner = owner;
			this.level = level;
			this.centre = centre;
		}
	}
}
