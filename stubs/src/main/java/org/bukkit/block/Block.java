// Stand-in for the Bukkit API: one block position in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Constructible here; in Bukkit, Block is an interface obtained from a World.
 */
public class Block {

	private final World world;
	private final int x;
	private final int y;
	private final int z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return this.world.getType(this.x, this.y, this.z);
	}

	public void setType(Material type) {
		this.world.setType(this.x, this.y, this.z, type);
	}

	public Location getLocation() {
		return new Location(this.world, this.x, this.y, this.z);
	}

	public Block getRelative(BlockFace face, int distance) {
		return new Block(this.world, this.x + face.getModX() * distance, this.y + face.getModY() * distance, this.z + face.getModZ() * distance);
	}
}
