/*
 * Before each test it copies stubs/server/data into a temporary folder, starts GameServer on that
 * copy and points GameHost at it; after the test it stops the server. Helpers let subclasses start
 * the game for a subscriber, wait for a state, rewrite data files and read a player's line in
 * users.tsv.
 */
package jp.co.syritec;

import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.co.syritec.host.GameHost;
import jp.co.syritec.host.GameLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the game server stand-in on a copy of stubs/server/data, and the game against it as the
 * start joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	public static final String NEW_PLAYER = "440100000000001";
	public static final String SAKURA = "440100000000002";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Path data;
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets its own copy, so files a test writes or deletes never reach the next one.
		data = folder.getRoot().toPath().resolve("data");
		GameLauncher.copy(Paths.get("stubs/server/data"), data);
		// Port 0 lets the server take a free port, read back through port() for the URL.
		server = GameServer.start(0, data);
		GameHost.pointServer("http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The device's subscriber and network flag are set on GameHost before the host is built.
	 */
	protected GameHost startGame(String subscriber, boolean network) throws Exception {
		GameHost.device(subscriber, network);
		return new GameHost(false);
	}

	protected static void reach(GameHost host, String state) {
		// Waits up to 30000 ms; the failure message gives the state the host was in, from
		// describe().
		assertTrue("expected " + state + ", at " + host.describe(), host.until(state, 30000));
	}

	protected static void tapScreenButton(GameHost host) {
		float[] ok = host.screenButton();
		host.tap(ok[0], ok[1]);
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected void write(String file, String content) throws Exception {
		Files.write(data.resolve(file), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Rewrites a data file with no space between its tags. */
	protected void compact(String file) throws Exception {
		// Each run of whitespace between a '>' and the next '<' is removed, so "</a>\n  <b>"
		// becomes "</a><b>"; text inside elements is kept.
		write(file, new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><"));
	}

	/** The player's line in users.tsv, or null. */
	protected String userLine(String subscriber) throws Exception {
		for (String line : Files.readAllLines(data.resolve("users.tsv"), StandardCharsets.UTF_8)) {
			// Matching the id plus a tab keeps an id from matching a longer one that starts with
			// it; the first matching line is returned.
			if (line.startsWith(subscriber + "\t")) {
				return line;
			}
		}
		return null;
	}
}
