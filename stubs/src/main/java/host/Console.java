// Stand-in for the Minecraft server's console: loads plugins/*.jar and drives them with lines from standard input.
package host;

import com.wasteofplastic.askyblock.ASkyBlockAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockFromToEvent;

import us.talabrek.ultimateskyblock.uSkyBlock;

public class Console implements CommandSender {

	private final Server server;

	public Console(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
		}
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			console.run(line);
		}
		server.disablePlugins();
	}

	/**
	 * Runs one console line.
	 */
	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].isEmpty()) {
				return;
			} else if (words[0].equals("join")) {
				Set<String> permissions = new HashSet<String>(Arrays.asList(words).subList(2, words.length));
				Player player = new Player(words[1], permissions.remove("op"), permissions);
				this.server.getPlayers().put(player.getUniqueId(), player);
			} else if (words[0].equals("quit")) {
				this.server.getPlayers().remove(this.player(words[1]).getUniqueId());
			} else if (words[0].equals("island")) {
				this.island(words[1], words[2], Double.parseDouble(words[3]), new Location(this.server.getWorld(words[4]), Integer.parseInt(words[5]), 0, Integer.parseInt(words[6])));
			} else if (words[0].equals("set")) {
				this.block(words).setType(Material.valueOf(words[5]));
			} else if (words[0].equals("flow")) {
				this.flow(this.block(words), BlockFace.valueOf(words[5]), Integer.parseInt(words[6]));
			} else if (words[0].equals("as")) {
				this.server.dispatch(this.player(words[1]), line.trim().split("\\s+", 3)[2]);
			} else {
				this.server.dispatch(this, line);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.out.println("Missing a part: " + line);
		} catch (RuntimeException ex) {
			System.out.println("Cannot run '" + line + "': " + ex.getMessage());
		}
	}

	private Player player(String name) {
		Player player = Bukkit.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException("unknown player " + name);
		}
		return player;
	}

	private Block block(String[] words) {
		return this.server.getWorld(words[1]).getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
	}

	private void island(String plugin, String owner, double level, Location centre) {
		if (plugin.equals("ASkyBlock")) {
			ASkyBlockAPI.getInstance().addIsland(owner, level, centre);
		} else if (plugin.equals("AcidIsland")) {
			com.wasteofplastic.acidisland.ASkyBlockAPI.getInstance().addIsland(owner, level, centre);
		} else if (plugin.equals("uSkyBlock")) {
			uSkyBlock.getInstance().addIsland(owner, level, centre);
		} else {
			throw new IllegalArgumentException("unknown skyblock plug-in " + plugin);
		}
		this.server.getPluginManager().enable(plugin);
	}

	/**
	 * Flows the block into its neighbour the given times, counting what the neighbour becomes.
	 */
	private void flow(Block from, BlockFace face, int times) {
		Block to = from.getRelative(face, 1);
		Material before = to.getType();
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (int i = 0; i < times; i++) {
			// Only handlers change the target block here; on a real server an uncancelled
			// BlockFromToEvent lets the fluid flow into it.
			this.server.getPluginManager().callEvent(new BlockFromToEvent(from, to));
			counts.merge(to.getType().name(), 1, Integer::sum);
			to.setType(before);
		}
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, Integer> count : counts.entrySet()) {
			out.append(out.length() == 0 ? "" : " ").append(count.getKey()).append('=').append(count.getValue());
		}
		System.out.println(out);
	}

	@Override
	public boolean isOp() {
		return true;
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println(message);
	}
}
