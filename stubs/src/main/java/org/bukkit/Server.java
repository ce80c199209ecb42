// Stand-in for the server's side of the Bukkit API: loads plug-ins from plugin.yml, holds players and worlds, dispatches commands.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<UUID, Player> players = new HashMap<UUID, Player>();
	private final Map<String, World> worlds = new HashMap<String, World>();

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return this.pluginManager;
	}

	public Map<UUID, Player> getPlayers() {
		return this.players;
	}

	/**
	 * An unknown name creates and keeps a new empty world here, unlike Bukkit, which returns null
	 * for a world that does not exist.
	 */
	public World getWorld(String name) {
		if (!this.worlds.containsKey(name)) {
			this.worlds.put(name, new World(name));
		}
		return this.worlds.get(name);
	}

	/**
	 * Reads plugin.yml through the loader, creates its main class and enables it.
	 */
	public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if (in == null) {
				throw new IllegalArgumentException("No plugin.yml");
			}
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(name, this, new File(this.pluginsFolder, name));
		if (description.get("commands") instanceof Map) {
			for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
				this.commands.put(String.valueOf(command).toLowerCase(), plugin);
			}
		}
		this.plugins.add(plugin);
		this.pluginManager.enable(name);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Runs a typed command line through the plug-in that names the command.
	 */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String name = words[0].toLowerCase();
		if (!this.commands.containsKey(name)) {
			sender.sendMessage("Unknown command");
			return;
		}
		this.commands.get(name).onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : this.plugins) {
			plugin.onDisable();
		}
	}
}
