// Stand-in for the Bukkit API: an online player with an op flag and his own permissions.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final boolean op;
	private final Set<String> permissions;

	public Player(String name, boolean op, Set<String> permissions) {
		this.name = name;
		this.op = op;
		this.permissions = permissions;
	}

	/**
	 * The id of a player's name, the same wherever it is asked for.
	 */
	public static UUID idOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public UUID getUniqueId() {
		return Player.idOf(this.name);
	}

	@Override
	public boolean isOp() {
		return this.op;
	}

	@Override
	public boolean hasPermission(String permission) {
		return this.permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + this.name + "] " + message);
	}
}
