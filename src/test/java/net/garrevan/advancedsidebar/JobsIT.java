/*
 * Runs the built plugin jar in a child Java process that starts standin.StandInProxy, writes a
 * script of host events to its standard input, and then checks the printed output or the YAML
 * files the plugin leaves under plugins/AdvancedSidebar in a fresh temporary folder. A test may
 * call config() first so that the plugin reads that config.yml instead of writing its defaults. It
 * then calls run() once and reads the results with yaml() or assertLines(). Packets sent to
 * players print as lines of the form "player <- packet", which the sidebar tests match in order.
 */
package net.garrevan.advancedsidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * The jobs of ../shared/JOBS.md, each run through the stand-in proxy of stubs/proxy loading the built jar.
 */
public class JobsIT {

	/**
	 * Prefix of a message line: the proxy splits a line into at most five words, so after the
	 * backend lobby, the channel BungeeCord and the subchannel, the whole rest of the line, %
	 * signs included, becomes the forwarded text.
	 */
	private static final String INFO = "message lobby BungeeCord advancedsidbarinformationchannel ";

	/**
	 * A new folder for each test. This also matters because run() copies the jar without
	 * replacing, so a second run() in one test would fail on the existing copy.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Where the plugin keeps config.yml, Players.yml and Servers.yml: the folder named after the
	 * plugin inside the plugins folder that run() hands to the proxy.
	 */
	private File data() {
		return new File(folder.getRoot(), "plugins/AdvancedSidebar");
	}

	/**
	 * Must be called before run(), because the plugin reads the file at start and otherwise writes
	 * the defaults checked in the first test. Each line is written as given plus a line separator,
	 * so YAML indentation is up to the caller.
	 */
	private void config(String... lines) throws Exception {
		data().mkdirs();
		Files.write(new File(data(), "config.yml").toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/**
	 * Parses the whole file and returns one top-level key, cast to whatever the caller assigns.
	 * SnakeYAML gives Integer for whole numbers, List for sequences and Map for mappings, so a
	 * wrong target type fails at the caller. An absent key gives null; an absent file throws.
	 */
	@SuppressWarnings("unchecked")
	private <T> T yaml(String file, String key) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(data(), file).toPath());
		return (T) ((Map<String, Object>) new Yaml().load(new String(bytes, StandardCharsets.UTF_8))).get(key);
	}

	// Starts the stand-in proxy on a plugins folder holding the built jar, feeds it the lines, returns what it printed.
	private String run(String... lines) throws Exception {
		// The build sets pluginJar, and the jar must sit one folder below the build output folder,
		// which holds test-classes and classpath.txt.
		File jar = new File(System.getProperty("pluginJar"));
		File target = jar.getParentFile().getParentFile();
		File plugins = new File(folder.getRoot(), "plugins");
		plugins.mkdirs();
		Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath());
		// test-classes comes first so that the standin classes are found, followed by the
		// dependency classpath saved in classpath.txt, with surrounding whitespace trimmed.
		String classpath = new File(target, "test-classes") + File.pathSeparator
				+ new String(Files.readAllBytes(new File(target, "classpath.txt").toPath()), StandardCharsets.UTF_8).trim();
		// The child uses the same Java installation. Standard error is merged into the output so
		// that stack traces show up in the searches for Exception.
		Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
				"standin.StandInProxy", plugins.getPath()).redirectErrorStream(true).start();
		// Closing the stream ends the proxy's input, which ends its read loop and lets the process
		// exit; left open, the read below would block. The last line needs no newline, because
		// readLine returns it at end of input.
		try (OutputStream in = proxy.getOutputStream()) {
			in.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// All output is drained before waitFor, so the child cannot stall on a full pipe. read
		// blocks until at least one byte arrives or returns -1, so the loop stops only at end of
		// stream.
		try (InputStream printed = proxy.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = printed.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		// The exit status is not looked at; the tests judge only the printed text.
		proxy.waitFor();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The lines must appear one after another, joined by single newlines, anywhere in the output.
	 * On failure, the message is the whole output.
	 */
	private static void assertLines(String out, String... lines) {
		assertTrue(out, out.contains(String.join("\n", lines)));
	}

	@Test
	public void loadAndEnableWritesTheDefaultConfigAndRegistersTheCommand() throws Exception {
		// No config is written, so the plugin writes its defaults: delay 0 and one page with an
		// empty enabledServers list. The console sender holds every permission, so the command
		// runs.
		String out = run("start", "command console reloadsidebar", "tick");
		assertTrue(out, out.contains("[INFO] Enabled plugin AdvancedSidebar version 1.0"));
		assertTrue(out, out.contains("[INFO] console executed command: /reloadsidebar"));
		assertFalse(out, out.contains("Exception"));
		assertEquals(0, (int) yaml("config.yml", "delay"));
		List<Map<String, Object>> pages = yaml("config.yml", "sideBarCollection");
		assertEquals(1, pages.size());
		assertEquals(Arrays.asList(), pages.get(0).get("enabledServers"));
	}

	@Test
	public void playerInformationIsStoredPerPlayerUnderTheSendersAddress() throws Exception {
		// After PlayerInformation the %-separated fields are name, money, rank, faction name,
		// faction leader and world. Traced: alice's second message replaces her first and she is
		// stored after bob. carol (money "lots") and dave (five fields) are not stored, and
		// neither are erin (another subchannel) or frank (another channel).
		run("server lobby 127.0.0.1:25566", "start", "join alice lobby", "join bob lobby",
				INFO + "PlayerInformation%alice%10%&cAdmin%Knights%alice%world",
				INFO + "PlayerInformation%bob%null%null%null%null%nether",
				INFO + "PlayerInformation%alice%15%&cAdmin%Knights%alice%end",
				INFO + "PlayerInformation%carol%lots%null%null%null%world",
				INFO + "PlayerInformation%dave%1%null%null%null",
				"message lobby BungeeCord othersubchannel PlayerInformation%erin%1%null%null%null%world",
				"message lobby Other advancedsidbarinformationchannel PlayerInformation%frank%1%null%null%null%world");
		Map<String, List<Map<String, Object>>> servers = yaml("Players.yml", "ServerPlayerInformation");
		List<Map<String, Object>> lobby = servers.get("127.0.0.1/25566");
		assertEquals(2, lobby.size());
		Map<String, Object> bob = lobby.get(0);
		Map<String, Object> alice = lobby.get(1);
		assertEquals(Arrays.asList("bob", 0, "?", "No Faction", "No Faction", "nether"), Arrays.asList(bob.get("name"),
				bob.get("money"), bob.get("rang"), bob.get("FactionName"), bob.get("FactionLeader"), bob.get("world")));
		assertEquals(Arrays.asList("alice", 15, "§cAdmin", "Knights", "alice", "end"), Arrays.asList(alice.get("name"),
				alice.get("money"), alice.get("rang"), alice.get("FactionName"), alice.get("FactionLeader"), alice.get("world")));
	}

	@Test
	public void serverInformationStoresThePluginList() throws Exception {
		// The host name is kept as written, so localhost:25566 becomes the key localhost/25566.
		// The plugin names after % are stored in order.
		run("server lobby localhost:25566", "start", "join alice lobby", INFO + "ServerInformation%PermissionsEx%Vault");
		Map<String, List<String>> plugins = yaml("Servers.yml", "installedPlugins");
		assertEquals(Arrays.asList("PermissionsEx", "Vault"), plugins.get("localhost/25566"));
	}

	@Test
	public void sidebarPagesRotateWithColoursAndVariables() throws Exception {
		// Page 0 is enabled on lobby only and page 1 on lobby and game. A % in Text starts a new
		// line, and lines are scored downward from 20. Tracing alice: 20 is "Hi alice", 19 is her
		// reported rank with <MONEY> untouched, and 18 is "lobby 2/3 world", where 2 counts alice
		// and carol on lobby and 3 counts all joined players.
		config("delay: 1", "sideBarCollection:",
				"- {header: '?6Lobby', Text: '?aHi <PLAYER>%<RANK> <MONEY>%<CURRENTSERVER> <ONLINE>/<GLOBAL> <WORLD>', enabledServers: [lobby]}",
				"- {header: '?bNews', Text: 'Welcome', enabledServers: [lobby, game]}");
		// bob joins on protocol 340 while the others default to 47, so packets are encoded for
		// both versions, and an encoding failure would print an Exception.
		String out = run("server lobby 127.0.0.1:25566", "server game 127.0.0.1:25567", "start",
				"join alice lobby", "join bob game 340", "join carol lobby", INFO + "ServerInformation%PermissionsEx",
				INFO + "PlayerInformation%alice%10%&cAdmin%null%null%world", "tick 2");
		assertFalse(out, out.contains("Exception"));
		// A page enabled on two servers: its config index names the objective and its scores on both.
		assertLines(out,
				"alice <- ScoreboardObjective(name=ScorePage1, value=§bNews, type=integer, action=0)",
				"alice <- ScoreboardDisplay(position=1, name=ScorePage1)",
				"alice <- ScoreboardScore(itemName=Welcome, action=0, scoreName=ScorePage1, value=1)",
				"bob <- ScoreboardObjective(name=ScorePage1, value=§bNews, type=integer, action=0)",
				"bob <- ScoreboardDisplay(position=1, name=ScorePage1)",
				"bob <- ScoreboardScore(itemName=Welcome, action=0, scoreName=ScorePage1, value=1)");
		// <MONEY> needs Vault on that server, which it does not report.
		assertLines(out,
				"alice <- ScoreboardObjective(name=ScorePage1, value=§4Players, type=integer, action=1)",
				"alice <- ScoreboardObjective(name=ScorePage0, value=§6Lobby, type=integer, action=0)",
				"alice <- ScoreboardDisplay(position=1, name=ScorePage0)",
				"alice <- ScoreboardScore(itemName=§aHi alice, action=0, scoreName=ScorePage0, value=20)",
				"alice <- ScoreboardScore(itemName=§cAdmin <MONEY>, action=0, scoreName=ScorePage0, value=19)",
				"alice <- ScoreboardScore(itemName=lobby 2/3 world, action=0, scoreName=ScorePage0, value=18)");
		// A player the server has not reported yet gets the text undecoded.
		assertLines(out, "carol <- ScoreboardScore(itemName=?aHi <PLAYER>, action=0, scoreName=ScorePage0, value=20)");
	}

	@Test
	public void sidebarIsRemovedOnAServerWithoutPages() throws Exception {
		// lobby and game each have one page and hub has none, so alice sees Lobby, then Game, then
		// loses the sidebar.
		config("delay: 1", "sideBarCollection:", "- {header: Lobby, Text: 'Hi', enabledServers: [lobby]}",
				"- {header: Game, Text: 'Go', enabledServers: [game]}");
		String out = run("server lobby 127.0.0.1:25566", "server game 127.0.0.1:25568", "server hub 127.0.0.1:25567", "start",
				"join alice lobby", "tick", "join alice game", "tick", "join alice hub", "tick 2");
		assertFalse(out, out.contains("Exception"));
		// On a move the page is taken from the list of the server the player left.
		assertLines(out, "alice <- ScoreboardObjective(name=ScorePage0, value=§4Players, type=integer, action=1)",
				"alice <- ScoreboardObjective(name=ScorePage1, value=Game, type=integer, action=0)");
		// Ending on the removal of page 1 means nothing more is sent during the two seconds on
		// hub; the proxy prints nothing of its own at end of input.
		assertTrue(out, out.endsWith("alice <- ScoreboardObjective(name=ScorePage1, value=§4Players, type=integer, action=1)\n"));
	}

	@Test
	public void reloadNeedsThePermissionAndRestartsTheTask() throws Exception {
		config("delay: 1", "sideBarCollection:", "- {header: Lobby, Text: 'Hi', enabledServers: [lobby]}");
		// Only bob is granted advancedsidebar.reload, so alice's attempt gets the proxy's
		// no_permission text.
		String out = run("server lobby 127.0.0.1:25566", "start", "join alice lobby", "join bob lobby",
				"perm bob advancedsidebar.reload", "tick", "command alice reloadsidebar", "command bob reloadsidebar", "tick");
		assertTrue(out, out.contains("alice: You do not have permission to execute this command!"));
		// One task sends the page afresh: no removal, as from a new task, and not twice.
		String after = out.substring(out.indexOf("[INFO] bob executed command: /reloadsidebar"));
		// If bob's command line were missing, indexOf would give -1 and substring would throw
		// before any assertion.
		assertLines(after, "[INFO] bob executed command: /reloadsidebar",
				"alice <- ScoreboardObjective(name=ScorePage0, value=Lobby, type=integer, action=0)",
				"alice <- ScoreboardDisplay(position=1, name=ScorePage0)",
				"alice <- ScoreboardScore(itemName=Hi, action=0, scoreName=ScorePage0, value=1)",
				"bob <- ScoreboardObjective(name=ScorePage0, value=Lobby, type=integer, action=0)",
				"bob <- ScoreboardDisplay(position=1, name=ScorePage0)",
				"bob <- ScoreboardScore(itemName=Hi, action=0, scoreName=ScorePage0, value=1)\n");
		// Nothing may follow bob's last score, so in the final tick the restarted task sends each
		// player's page exactly once.
		assertTrue(after, after.endsWith("value=1)\n"));
	}
}
