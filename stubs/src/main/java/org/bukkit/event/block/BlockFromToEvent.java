// Stand-in for the Bukkit API: a fluid in one block flowing into another.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockFromToEvent {

	private final Block block;
	private final Block toBlock;
	private boolean cancelled;

	public BlockFromToEvent(Block block, Block toBlock) {
		this.block = block;
		this.toBlock = toBlock;
	}

	public Block getBlock() {
		return this.block;
	}

	public Block getToBlock() {
		return this.toBlock;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
