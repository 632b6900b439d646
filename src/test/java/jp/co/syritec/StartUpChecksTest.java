/*
 * Each test changes the served data, the device or the files directory, starts the game and waits
 * for the state the start-up checks lead to: ERROR with a given screen text, NINSHO_NG_MSG for an
 * unknown subscriber, or TITLE. The expected texts join the string resources with " / ", the form
 * screenText returns. Some also check what the error's OK does, which images were saved and what
 * registration wrote to users.tsv.
 */
package jp.co.syritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import jp.co.syritec.host.GameHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Network, version and download checks, authentication and registration. */
public class StartUpChecksTest extends ServerTestBase {

	@Test
	public void noNetworkShowsTheNetworkErrorAndOkEndsTheGame() throws Exception {
		// With the network flag false the start must stop at the network error, and its OK ends
		// the game.
		GameHost host = startGame(SAKURA, false);
		reach(host, "ERROR");
		assertEquals(text(R.string.network_err1) + " / " + text(R.string.network_err2), host.screenText());
		tapScreenButton(host);
		host.frames(1);
		assertTrue(host.gameEnded());
	}

	@Test
	public void olderVersionShowsTheVersionErrorAndOkOpensTheStore() throws Exception {
		// A served version of 1.1 must give the version error; its OK sends an outside intent to
		// SVR_URI_APP_UPDATE before the game ends.
		write("version.txt", "1.1\n");
		GameHost host = startGame(SAKURA, true);
		reach(host, "ERROR");
		assertEquals(text(R.string.version_err1) + " / " + text(R.string.version_err2) + " / "
				+ text(R.string.version_err3), host.screenText());
		tapScreenButton(host);
		host.frames(1);
		assertEquals(GameConst.SVR_URI_APP_UPDATE, host.outside.get(0).getData().toString());
		assertTrue(host.gameEnded());
	}

	@Test
	public void versionCheckIsPassedUnlessTheServerSaysNg() throws Exception {
		// An empty version.txt must still reach TITLE.
		write("version.txt", "");
		GameHost host = startGame(SAKURA, true);
		reach(host, "TITLE");
	}

	@Test
	public void downloadCheckSavesTheImagesThatAreMissing() throws Exception {
		GameHost host = startGame(SAKURA, true);
		reach(host, "TITLE");
		// Downloader must be the first activity started, with a ProgressDialog shown, and both
		// listed images saved with content.
		assertEquals(Downloader.class, host.started.get(0));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(files, "back_umi.png").length() > 0);
		assertTrue(new File(files, "back_matsuri.png").length() > 0);
	}

	@Test
	public void imagesAlreadyPresentAreNotDownloadedAgain() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// One-byte files count as present: Downloader is never started and the file keeps its
		// length of 1.
		Files.write(new File(files, "back_umi.png").toPath(), new byte[] { 1 });
		Files.write(new File(files, "back_matsuri.png").toPath(), new byte[] { 1 });
		GameHost host = startGame(SAKURA, true);
		reach(host, "TITLE");
		assertFalse(host.started.contains(Downloader.class));
		assertEquals(1, new File(files, "back_umi.png").length());
	}

	@Test
	public void anImageTheServerLacksShowsTheDownloadError() throws Exception {
		// The list names back_none.png, which the served data does not hold.
		write("downloadimagelist.txt", "back_umi.png\nback_none.png\n");
		GameHost host = startGame(SAKURA, true);
		reach(host, "ERROR");
		assertEquals(text(R.string.download_err_1) + " / " + text(R.string.download_err_2), host.screenText());
	}

	@Test
	public void anImageTheServerFailsToSendShowsTheDownloadError() throws Exception {
		// This server answers every path with status 500 and no body, the -1 length, and is
		// stopped in the finally block.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		write("downloadimagelist.txt", "back_umi.png\n");
		try {
			// Only the image directory points at the failing server; the image list and the other
			// checks still use GameServer.
			GameConst.SVR_URI_DOWNLOAD_DIR = "http://127.0.0.1:" + failing.getAddress().getPort() + "/motemote/image/";
			GameHost host = startGame(SAKURA, true);
			reach(host, "ERROR");
			assertEquals(text(R.string.download_err_1) + " / " + text(R.string.download_err_2), host.screenText());
		} finally {
			failing.stop(0);
		}
	}

	@Test
	public void aFullDeviceShowsTheOutOfMemoryError() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		files.mkdirs();
		// A 4 KB tmpfs over the files directory makes saving the images run out of space; mounting
		// needs permission to mount, and umount -l in the finally block detaches it even while
		// busy.
		run("mount", "-t", "tmpfs", "-o", "size=4k", "tmpfs", files.getPath());
		try {
			GameHost host = startGame(SAKURA, true);
			reach(host, "ERROR");
			assertEquals(text(R.string.out_memory_err_1) + " / " + text(R.string.out_memory_err_2) + " / "
					+ text(R.string.out_memory_err_3), host.screenText());
		} finally {
			run("umount", "-l", files.getPath());
		}
	}

	@Test
	public void aListOrFeedThatFailsShowsTheDownloadCheckError() throws Exception {
		// The first start lacks the message feed; the second lacks the image list too, and both
		// must give the download check error.
		Files.delete(data.resolve("message/message_cn.xml"));
		GameHost host = startGame(SAKURA, true);
		reach(host, "ERROR");
		assertEquals(text(R.string.download_check_err1) + " / " + text(R.string.download_check_err2), host.screenText());
		Files.delete(data.resolve("downloadimagelist.txt"));
		host = startGame(SAKURA, true);
		reach(host, "ERROR");
		assertEquals(text(R.string.download_check_err1) + " / " + text(R.string.download_check_err2), host.screenText());
	}

	@Test
	public void aKnownPlayerReachesTheTitleWithTheSavedProgress() throws Exception {
		GameHost host = startGame(SAKURA, true);
		reach(host, "TITLE");
		// The values come from SAKURA's line in the copied users.tsv, read through the host's user
		// field.
		UserInfo user = (UserInfo) host.field("user");
		assertEquals("Sakura", user.getPlayerName());
		assertEquals("1", user.getScenarioId());
		assertEquals("3", user.getChapterId());
		assertEquals(Integer.valueOf(1), user.getCharaBPoint());
	}

	@Test
	public void aRequiredFieldMissingShowsTheNinshoError() throws Exception {
		// The fourth field, the chapter, is empty here, which must give the authentication error.
		write("users.tsv", SAKURA + "\tSakura\t1\t\t1\t1\t0\t\t0\t0\t0\t0\n");
		GameHost host = startGame(SAKURA, true);
		reach(host, "ERROR");
		assertEquals(text(R.string.ninsho_err_1) + " / " + text(R.string.ninsho_err_2), host.screenText());
	}

	@Test
	public void aNewPlayerRegistersANameAndReachesTheTitle() throws Exception {
		GameHost host = startGame(NEW_PLAYER, true);
		reach(host, "NINSHO_NG_MSG");
		assertEquals(PlayerRegist.class, host.top().getClass());
		// A tap before a name is typed must show the player_regist dialog; "yes" returns to the
		// form.
		host.tap(host.top().findViewById(R.id.button_piayerRegist));
		assertEquals(text(R.string.dialog_title) + ": " + text(R.string.dialog_mes_player_regist), host.dialogText());
		host.dialog("yes");
		host.type("Hanako");
		host.tap(host.top().findViewById(R.id.button_piayerRegist));
		// Answering "no" to the confirmation must close it and keep PlayerRegist on top, writing
		// nothing.
		host.dialog("no");
		assertNull(host.dialogText());
		assertEquals(PlayerRegist.class, host.top().getClass());
		host.tap(host.top().findViewById(R.id.button_piayerRegist));
		host.dialog("yes");
		reach(host, "TITLE");
		// A registered player starts with scenario 0, chapter 1 and the other fields 0 or empty.
		assertEquals(NEW_PLAYER + "\tHanako\t0\t1\t0\t0\t0\t\t0\t0\t0\t0", userLine(NEW_PLAYER));
		assertEquals("Hanako", ((UserInfo) host.field("user")).getPlayerName());
	}

	@Test
	public void backInTheRegistrationAndYesEndsTheGame() throws Exception {
		GameHost host = startGame(NEW_PLAYER, true);
		reach(host, "NINSHO_NG_MSG");
		// BACK on the registration screen asks whether to end the app; "yes" ends the game and
		// users.tsv gets no line for the player.
		host.key("BACK");
		assertEquals(text(R.string.dialog_title) + ": " + text(R.string.dialog_mes_appfinish), host.dialogText());
		host.dialog("yes");
		assertTrue(host.gameEnded());
		assertNull(userLine(NEW_PLAYER));
	}

	/**
	 * Waits at most 30 seconds and fails on a timeout or a nonzero exit, naming the command;
	 * inheritIO puts its output in the test log.
	 */
	private static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).inheritIO().start();
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(String.join(" ", command), 0, process.exitValue());
	}
}
