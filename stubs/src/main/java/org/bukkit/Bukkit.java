// Stand-in for the Bukkit API: static access to the one running server's online players.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {

	private static Server server;

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Player getPlayerExact(String name) {
		return name == null ? null : Bukkit.getPlayer(Player.idOf(name));
	}

	public static Player getPlayer(UUID id) {
		return id == null ? null : Bukkit.server.getPlayers().get(id);
	}
}
