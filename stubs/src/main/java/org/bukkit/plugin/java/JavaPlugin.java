// Stand-in for the Bukkit API: the base of a plug-in, given its name, data folder and server when loaded.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {

	private String name;
	private Server server;
	private File dataFolder;

	public final void init(String name, Server server, File dataFolder) {
		this.name = name;
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public File getDataFolder() {
		return this.dataFolder;
	}

	public Server getServer() {
		return this.server;
	}

	public Logger getLogger() {
		return Logger.getLogger(this.name);
	}

	/**
	 * Copies a resource of the plug-in's own jar into its data folder.
	 */
	public void saveResource(String resourcePath, boolean replace) {
		File out = new File(this.dataFolder, resourcePath);
		if (out.exists() && !replace) {
			return;
		}
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(resourcePath)) {
			if (in == null) {
				throw new IllegalArgumentException("No resource " + resourcePath + " in " + this.name);
			}
			out.getParentFile().mkdirs();
			Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (java.io.IOException ex) {
			throw new IllegalStateException("Could not save " + resourcePath, ex);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
