/*
 * Runs the plug-in end to end: each test loads it from plugin.yml into a new Server whose plugins
 * folder is a temporary folder, optionally writing config.yml first, then feeds console lines and
 * asserts on what was printed or on the files left behind. Standard output is redirected into a
 * buffer for every test, and each helper resets that buffer before acting, so the string it
 * returns holds only that step's output. Most checks go through flow, which lets water run 100
 * times into the block between water and lava and prints a count for each material that block
 * became. A table of COAL_ORE:10.0 and IRON_ORE:5.0 therefore reads back as COAL_ORE=10 and
 * IRON_ORE=5, with AIR=85 for the rest. The join, island and as lines decide which table applies,
 * since they set a player's permissions, an island's owner and level, and who sends a command.
 */
package pw.feo.sbog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.BlockFromToEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job through the plug-in as the stand-in server loads and drives it.
 */
public class MainTest {

	/**
	 * Global tables at levels 0, 50 and 100, one world to skip, and two premium groups. The
	 * entries of mvp run up to 1000, so a level between entries can be tested: 600 falls back to
	 * the 500 entry.
	 */
	private static final String CONFIG = "skipWorlds: [skipped]\n"
			+ "levels: {0: [COAL_ORE:10.0, IRON_ORE:5.0], 50: [GOLD_ORE:10.0], 100: [DIAMOND_ORE:10.0]}\n"
			+ "premium:\n  vip: {0: [LAPIS_ORE:10.0]}\n"
			+ "  mvp: {0: [EMERALD_ORE:10.0], 100: [REDSTONE_ORE:10.0], 200: [GOLD_ORE:10.0], 500: [DIAMOND_ORE:10.0], 1000: [STONE:10.0]}\n";

	/**
	 * Serves as the plugins folder, so the plug-in's data folder is the SkyBlockOreGen folder
	 * inside it, new for each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so that restoreOutput can put the real standard output back after each test.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * Receives every line printed, including messages sent to the console and to players.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private Main main;
	private Console console;

	@Before
	public void captureOutput() {
		// Autoflush makes each println reach the buffer at once, before a helper reads it.
		System.setOut(new PrintStream(this.out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(this.stdout);
	}

	/**
	 * Loads the plug-in from plugin.yml, with this config.yml unless it is null, and returns what it printed.
	 */
	private String start(String config) throws Exception {
		// The island registries are static singletons that outlive a start, but each new Server
		// makes new World objects, and islandAt compares worlds by identity, so islands from an
		// earlier start never match again.
		this.server = new Server(this.folder.getRoot());
		if (config != null) {
			this.writeConfig(config);
		}
		// Reset after the config is written, so the returned text is only what loading and
		// enabling printed, such as config errors.
		this.out.reset();
		this.main = (Main) this.server.loadPlugin(MainTest.class.getClassLoader());
		// The console sender is an operator with every permission, so commands run without an as
		// prefix pass permission checks.
		this.console = new Console(this.server);
		return this.out.toString();
	}

	private File configFile() {
		return new File(this.folder.getRoot(), "SkyBlockOreGen/config.yml");
	}

	private void writeConfig(String config) throws Exception {
		// The data folder does not exist yet before the plug-in has loaded once, so it is created
		// here before writing.
		this.configFile().getParentFile().mkdirs();
		Files.write(this.configFile().toPath(), config.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs console lines and returns what they printed.
	 */
	private String run(String... lines) {
		this.out.reset();
		for (String line : lines) {
			// Console catches runtime failures and prints them, so a bad line fails a test only
			// through the text it leaves.
			this.console.run(line);
		}
		return this.out.toString();
	}

	/**
	 * Runs the lines, then flows water beside lava in world w 100 times and returns the counts.
	 */
	private String flow(String... lines) {
		this.run(lines);
		// Water sits at x 0 and lava at x 2, so flowing EAST fills x 1, which is reset to its
		// earlier type after every flow. trim drops the trailing newline.
		return this.run("set w 0 64 0 WATER", "set w 2 64 0 LAVA", "flow w 0 64 0 EAST 100").trim();
	}

	@Test
	public void firstStartWritesAndLoadsBundledConfig() throws Exception {
		// With no config written, the plug-in writes its bundled file. The asserted levels show
		// the highest configured level not above the island level being chosen, e.g. 75 maps to 50
		// and 1000 to 100.
		this.start(null);
		assertTrue(this.configFile().exists());
		assertEquals(0, this.main.getChanceLevel(49));
		assertEquals(50, this.main.getChanceLevel(75));
		assertEquals(100, this.main.getChanceLevel(1000));
	}

	@Test
	public void levelZeroGivesEachOreByItsChance() throws Exception {
		this.start(CONFIG);
		// No island covers the block, so the level is 0 and the level 0 table applies.
		assertEquals("AIR=85 COAL_ORE=10 IRON_ORE=5", this.flow());
	}

	@Test
	public void islandLevelSelectsTable() throws Exception {
		this.start(CONFIG);
		// Each island line registers an owner, a level and a centre at x 0, z 0 of world w, and
		// enables that skyblock plug-in by name. Here 75 picks the level 50 table and 150 picks
		// the level 100 table, while 49.9 stays on level 0 rather than rounding up to 50.
		assertEquals("AIR=90 GOLD_ORE=10", this.flow("join ann", "island ASkyBlock ann 75 w 0 0"));
		this.start(CONFIG);
		assertEquals("AIR=90 DIAMOND_ORE=10", this.flow("join cid", "island AcidIsland cid 150 w 0 0"));
		this.start(CONFIG);
		assertEquals("AIR=85 COAL_ORE=10 IRON_ORE=5", this.flow("join uma", "island uSkyBlock uma 49.9 w 0 0"));
		// The only table starts at level 50, so level 0 finds none and every flow leaves air.
		this.start("levels: {50: [GOLD_ORE:10]}");
		assertEquals("AIR=100", this.flow());
	}

	@Test
	public void premiumGroupReplacesGlobalTableAndLaterGroupWins() throws Exception {
		this.start(CONFIG);
		// Being in vip drops the coal and iron of the global level 0 table entirely, leaving only
		// lapis.
		assertEquals("AIR=90 LAPIS_ORE=10", this.flow("join pat vip", "island ASkyBlock pat 0 w 0 0"));
		this.start(CONFIG);
		// With both groups, mvp, which comes after vip, supplies the table.
		assertEquals("AIR=90 EMERALD_ORE=10", this.flow("join max vip mvp", "island ASkyBlock max 0 w 0 0"));
	}

	@Test
	public void premiumUsesHighestLevelNotAboveIsland() throws Exception {
		this.start(CONFIG);
		// The 600 picks the 500 entry, not 200 or 1000.
		assertEquals("AIR=90 DIAMOND_ORE=10", this.flow("join ora mvp", "island ASkyBlock ora 600 w 0 0"));
	}

	@Test
	public void flowsLeftAlone() throws Exception {
		this.start(CONFIG);
		// The world named in skipWorlds gets no ore even with lava beside the water.
		assertEquals("AIR=5", this.run("set skipped 0 64 0 WATER", "set skipped 2 64 0 LAVA", "flow skipped 0 64 0 EAST 5").trim());
		// World v has water but no lava, so the flow gives nothing.
		assertEquals("AIR=5", this.run("set v 0 64 0 WATER", "flow v 0 64 0 EAST 5").trim());
		// The target already holds stone, and it is not replaced.
		assertEquals("STONE=100", this.flow("set w 1 64 0 STONE"));
		World world = this.server.getWorld("w");
		// The target is set to air so that only the cancelled flag can stop the plug-in.
		// PluginManager calls handlers for cancelled events too, so this tests the plug-in's own
		// check.
		world.setType(1, 64, 0, Material.AIR);
		BlockFromToEvent event = new BlockFromToEvent(world.getBlockAt(0, 64, 0), world.getBlockAt(1, 64, 0));
		event.setCancelled(true);
		for (int i = 0; i < 100; i++) {
			this.server.getPluginManager().callEvent(event);
		}
		assertEquals(Material.AIR, world.getType(1, 64, 0));
	}

	@Test
	public void offlineOwnerKeepsRatesFromCache() throws Exception {
		this.start(CONFIG);
		// The first flow, whose result is not checked, runs while oli is online.
		this.flow("join oli", "island ASkyBlock oli 150 w 0 0");
		// After quit oli is no longer online, yet his level 150 still gives the level 100 table.
		assertEquals("AIR=90 DIAMOND_ORE=10", this.flow("quit oli"));
	}

	@Test
	public void reloadCommand() throws Exception {
		this.start(CONFIG);
		// The console passes the permission check. The reply carries colour code 2.
		assertTrue(this.run("sbog reload").endsWith("\u00A72Config reloaded\n"));
		this.writeConfig("levels: {0: [EMERALD_ORE:10]}");
		// The sbog.config permission lets ann reload, and the reply goes to her, so it is prefixed
		// with her name.
		assertTrue(this.run("join ann sbog.config", "as ann sbog reload").endsWith("[ann] \u00A72Config reloaded\n"));
		// The reload really read the rewritten file.
		assertEquals("AIR=90 EMERALD_ORE=10", this.flow());
		// Without the permission bob gets the refusal and no reload.
		assertEquals("[bob] \u00A7cDinied...\n", this.run("join bob", "as bob sbog reload"));
		assertEquals("\u00A76/sbog reload \u00A77- \u00A7eReload configuration\n", this.run("sbog help"));
	}

	@Test
	public void configErrorsAreReportedAndSkipped() throws Exception {
		// Four bad entries: an unknown material, a chance that is not a number, an entry without a
		// colon and a level key that is not a number. The double spaces in the expected messages
		// are part of the printed text.
		String printed = this.start("levels:\n  0: [NOPE_ORE:5, COAL_ORE:x, IRON_ORE, COAL_ORE:10]\n  abc: [IRON_ORE:5]\n");
		assertTrue(printed.contains("Fail parse material for global level  lvl(0) mat (NOPE_ORE:5)"));
		assertTrue(printed.contains("Fail parse chance global level 0 mat (COAL_ORE:x)"));
		assertTrue(printed.contains("Fail parse global material:chance  lvl(0) mat (IRON_ORE)"));
		assertTrue(printed.contains("Fail parse level from section levels.abc"));
		// Only COAL_ORE:10 survives from the bad section.
		assertEquals("AIR=90 COAL_ORE=10", this.flow());
	}

	@Test
	public void savedConfigKeepsLevelsGroupsAndWorlds() throws Exception {
		this.start(CONFIG);
		// Deleting the file ensures the saved file holds only what saveCfg writes.
		assertTrue(this.configFile().delete());
		this.main.saveCfg();
		YamlConfiguration saved = new YamlConfiguration();
		saved.load(this.configFile());
		// CONFIG is written again only to load it for comparison.
		this.writeConfig(CONFIG);
		YamlConfiguration original = new YamlConfiguration();
		original.load(this.configFile());
		// Deep keys must match in the same order, so levels, groups and their levels all survive
		// saving.
		assertEquals(new ArrayList<String>(original.getKeys(true)), new ArrayList<String>(saved.getKeys(true)));
		for (String key : original.getKeys(true)) {
			if (original.getList(key) != null) {
				// The entries of each list are compared as sets, so their order within a level may
				// change.
				assertEquals(new HashSet<Object>(original.getList(key)), new HashSet<Object>(saved.getList(key)));
			}
		}
	}
}
