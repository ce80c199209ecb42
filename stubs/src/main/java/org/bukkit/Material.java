// Stand-in for the Bukkit API: the block types that the plug-in and its config name.
package org.bukkit;

public enum Material {
	AIR, STONE, COBBLESTONE, WATER, STATIONARY_WATER, LAVA, STATIONARY_LAVA,
	COAL_ORE, IRON_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE
}
