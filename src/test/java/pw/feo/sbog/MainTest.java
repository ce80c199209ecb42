package pw.feo.sbog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job through the plug-in as the stand-in server loads and drives it.
 */
public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Main main;
	private Console console;

	@Before
	public void captureOutput() {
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
		Server server = new Server(this.folder.getRoot());
		if (config != null) {
			this.writeConfig(config);
		}
		this.out.reset();
		this.main = (Main) server.loadPlugin(MainTest.class.getClassLoader());
		this.console = new Console(server);
		return this.out.toString();
	}

	private File configFile() {
		return new File(this.folder.getRoot(), "SkyBlockOreGen/config.yml");
	}

	private void writeConfig(String config) throws Exception {
		this.configFile().getParentFile().mkdirs();
		Files.write(this.configFile().toPath(), config.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs console lines and returns what they printed.
	 */
	private String run(String... lines) {
		this.out.reset();
		for (String line : lines) {
			this.console.run(line);
		}
		return this.out.toString();
	}

	@Test
	public void firstStartWritesAndLoadsBundledConfig() throws Exception {
		this.start(null);
		assertTrue(this.configFile().exists());
		assertEquals(0, this.main.getChanceLevel(49));
		assertEquals(50, this.main.getChanceLevel(75));
		assertEquals(100, this.main.getChanceLevel(1000));
	}
}
