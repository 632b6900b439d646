/*
 * The start (the host's part, standing in for the device's launcher): builds MotemoteGame in
 * Robolectric through GameHost, runs it frame by frame in real time and reads typed commands from
 * standard input:
 *   frames N | tap X Y | key NAME | type TEXT | dialog yes|no|item N | menu ID | submit | quit
 * After each command it prints the game's state, the activity on top and what it shows.
 * Settings (system properties): motemote.server, the game server; without it the start runs the
 * game server stand-in at http://127.0.0.1:8080 with the data in target/server-data (copied from
 * stubs/server/data when missing), or uses the server that already answers there.
 * motemote.subscriber, the device's subscriber id (default 440100000000001); motemote.network,
 * on (default) or off, the device's network.
 */
package jp.co.syritec.host;

import gameserver.GameServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	public static void main(String[] args) throws IOException {
		if (System.getProperty("motemote.server") == null) {
			System.setProperty("motemote.server", "http://127.0.0.1:8080");
			Path data = Paths.get("target/server-data");
			if (!Files.exists(data)) {
				copy(Paths.get("stubs/server/data"), data);
			}
			try {
				GameServer.start(8080, data);
				System.out.println("game server stand-in at http://127.0.0.1:8080 with " + data);
			} catch (BindException e) {
				System.out.println("port 8080 is taken: using the game server that answers there");
			}
		}
		Result result = new JUnitCore().run(GameLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Copies a folder with all it holds. */
	public static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@Test
	public void play() throws Exception {
		GameHost.device(System.getProperty("motemote.subscriber", "440100000000001"),
				!System.getProperty("motemote.network", "on").equals("off"));
		GameHost.pointServer(System.getProperty("motemote.server"));
		GameHost host = new GameHost(true);
		host.frames(3);
		System.out.println(host.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!host.gameEnded() && (line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 2);
			String rest = words.length > 1 ? words[1] : "";
			switch (words[0]) {
			case "frames":
				host.frames(Integer.parseInt(rest));
				break;
			case "tap":
				String[] xy = rest.split("\\s+");
				host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				break;
			case "key":
				host.key(rest.toUpperCase());
				break;
			case "type":
				host.type(rest);
				break;
			case "dialog":
				host.dialog(rest);
				break;
			case "menu":
				host.menu(Integer.parseInt(rest));
				break;
			case "submit":
				host.submit();
				break;
			case "quit":
				return;
			case "":
				continue;
			default:
				System.out.println("commands: frames N | tap X Y | key NAME | type TEXT | dialog yes|no|item N | menu ID | submit | quit");
				continue;
			}
			if (!words[0].equals("frames")) {
				// The game goes on: one frame follows each input.
				host.frames(1);
			}
			System.out.println(host.describe());
		}
	}
}
