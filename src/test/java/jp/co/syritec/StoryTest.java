/*
 * Drives the game through GameHost with taps at fixed surface points, key presses and single
 * frames, then checks the game state, actors read from private fields and the users.tsv line
 * stored after a save. player writes the user row before startGame, so it must come first in a
 * test. atMenu and playing are the shared ways into the title menu and into a chapter, and
 * playToTheEnd steps through a chapter until the state leaves PLAYING.
 */
package jp.co.syritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.actor.CharacterActor;
import jp.co.syritec.actor.MessageBoxActor;
import jp.co.syritec.actor.OptionViewActor;
import jp.co.syritec.actor.RirekiViewActor;
import jp.co.syritec.actor.SelectButtonGroupActor;
import jp.co.syritec.host.GameHost;
import jp.co.syritec.host.GlStandIn;

import org.junit.Test;

/** Title and menu, story, chapter end and save, the options menu. */
public class StoryTest extends ServerTestBase {

	// On the 480x720 game surface: the first menu button, the two choices, a tap on the message box,
	// the option button and the option panel's halves (window pixels).
	static final float[] MENU_1 = { 240, 72 };
	static final float[] CHOICE_1 = { 240, 360 };
	static final float[] CHOICE_2 = { 240, 460 };
	static final float[] MESSAGE = { 240, 600 };
	static final float[] OPTION = { 439, 41 };
	static final float[] PANEL_TITLE = { 84, 684 };
	static final float[] PANEL_HISTORY = { 252, 684 };

	/**
	 * The row is id, name, scenario, chapter, the three points, the next play date, the three
	 * ending flags and a trailing 0, so points and ends bring their own inner tabs; for example
	 * player("0\t0\t0", "0\t1\t0", "", "0", "1") writes
	 * SAKURA\tSakura\t0\t1\t0\t0\t0\t\t0\t1\t0\t0.
	 */
	private void player(String points, String ends, String nextDate, String scenario, String chapter) throws Exception {
		write("users.tsv", SAKURA + "\tSakura\t" + scenario + "\t" + chapter + "\t" + points + "\t" + nextDate + "\t" + ends + "\t0\n");
	}

	private GameHost atMenu() throws Exception {
		GameHost host = startGame(SAKURA, true);
		reach(host, "TITLE");
		// A tap at the message point leaves the title screen, and reach then waits for the menu
		// state.
		host.tap(MESSAGE[0], MESSAGE[1]);
		reach(host, "MENU_SELECT");
		host.frames(1);
		return host;
	}

	private GameHost playing() throws Exception {
		GameHost host = atMenu();
		// Menu buttons take two taps, as the first test shows: the first tap highlights a button
		// and the second confirms it.
		tap(host, MENU_1);
		tap(host, MENU_1);
		reach(host, "PLAYING");
		// The option panel starts open; the first tap closes it.
		assertTrue(((OptionViewActor) host.field("optionViewActor")).isEnable());
		tap(host, MESSAGE);
		return host;
	}

	/** Plays on to the end of the chapter, taking the given choice. */
	private static void playToTheEnd(GameHost host, float[] choice) {
		// The 100-round cap ends the loop on a chapter that never leaves PLAYING, so the test
		// fails on its assertions and does not hang.
		for (int i = 0; i < 100 && host.state().equals("PLAYING"); i++) {
			host.frames(2);
			if (!host.state().equals("PLAYING")) {
				break;
			} else if (info(host).isSelect() && ((MessageBoxActor) host.field("messageBoxActor")).isMessageEndFlg()) {
				tap(host, choice);
				host.frames(1);
				if (info(host).isSelect()) {
					tap(host, choice);
				}
			} else {
				// Any other frame gets a tap on the message box, which either completes the text
				// or moves on to the next event.
				tap(host, MESSAGE);
			}
		}
	}

	private static void tap(GameHost host, float[] at) {
		host.tap(at[0], at[1]);
	}

	private static ScenarioXMLInfo info(GameHost host) {
		return (ScenarioXMLInfo) host.field("scenarioEventInfo");
	}

	private static UserInfo user(GameHost host) {
		return (UserInfo) host.field("user");
	}

	private static boolean drawn(GameHost host, String image) {
		return ((Map<?, ?>) host.field("loadTextureMap")).containsKey(image);
	}

	/**
	 * buttonText is private in SelectButtonGroupActor, so reflection reads it.
	 */
	private static String buttonText(SelectButtonGroupActor buttons, int index) throws Exception {
		Field field = SelectButtonGroupActor.class.getDeclaredField("buttonText");
		field.setAccessible(true);
		return ((String[]) field.get(buttons))[index];
	}

	@Test
	public void aTapFadesTheTitleIntoTheMenuWhoseButtonsTakeTwoTaps() throws Exception {
		GameHost host = atMenu();
		SelectButtonGroupActor buttons = (SelectButtonGroupActor) host.field("selectButtonGroupActor");
		// With no ending flag set, the menu has four buttons.
		assertEquals(4, buttons.getButtonSuu());
		assertEquals(text(R.string.story_3), buttonText(buttons, 0));
		// y 172 lies 100 below MENU_1 and highlights button 2; selection indices here count from
		// 1. No dialog appears until the second tap.
		host.tap(240, 172);
		assertEquals(2, buttons.getSelectButton());
		assertEquals(null, host.dialogText());
		host.tap(240, 172);
		assertTrue(host.dialogText().startsWith("Select Menu: "));
	}

	@Test
	public void anEndingReachedAddsTheBonusButton() throws Exception {
		// Only the second ending flag is set, which adds a fifth, bonus button at index 4. Chapter
		// 1 of scenario 0 labels the first button as the prologue.
		player("0\t0\t0", "0\t1\t0", "", "0", "1");
		GameHost host = atMenu();
		SelectButtonGroupActor buttons = (SelectButtonGroupActor) host.field("selectButtonGroupActor");
		assertEquals(5, buttons.getButtonSuu());
		assertEquals(text(R.string.story_prologue), buttonText(buttons, 0));
		assertEquals(text(R.string.menu_tokuten), buttonText(buttons, 4));
	}

	@Test
	public void aFutureNextPlayDateShowsTheRestrictionAndOkGoesBackToTheTitle() throws Exception {
		// The next play date is far in the future, so starting the chapter lands in TIMELIMIT_MSG.
		// The date 20991231235900 is shown as month/day hour:minute in full-width digits.
		player("0\t0\t0", "0\t0\t0", "20991231235900", "1", "2");
		GameHost host = atMenu();
		tap(host, MENU_1);
		tap(host, MENU_1);
		assertEquals("TIMELIMIT_MSG", host.state());
		host.frames(1);
		assertEquals(text(R.string.story_restrictions1) + " / " + text(R.string.story_restrictions2)
				+ " / １２/３１ ２３:５９", host.screenText());
		tapScreenButton(host);
		assertEquals("TITLE", host.state());
	}

	@Test
	public void aPastNextPlayDatePlays() throws Exception {
		// One minute in the past, in the same yyyyMMddHHmmss form as the stored date, so play is
		// allowed.
		player("0\t0\t0", "0\t0\t0", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 60000)), "1", "2");
		GameHost host = playing();
		assertEquals("1", info(host).getEventID());
	}

	@Test
	public void theChapterPlaysEventByEventAndAChoiceTakesTwoTaps() throws Exception {
		GameHost host = playing();
		MessageBoxActor box = (MessageBoxActor) host.field("messageBoxActor");
		host.frames(3);
		assertEquals("第3章。Sakuraはいつもの場所へ向かった。", box.getMessage1());
		assertTrue(drawn(host, "back_koen_hiru"));
		// The first tap completes the message, and only the second moves on to event 2.
		assertFalse(box.isMessageEndFlg());
		tap(host, MESSAGE);
		assertTrue(box.isMessageEndFlg());
		tap(host, MESSAGE);
		host.frames(2);
		assertEquals("2", info(host).getEventID());
		assertTrue(drawn(host, "chara_syou_nomal_01") && drawn(host, "chara_saitou_nomal_01"));
		tap(host, MESSAGE);
		host.frames(1);
		// The first tap on choice 2 already raises charaAPoint to 1 while the event stays at 2.
		// The confirming tap raises it to 2 and jumps to event 4.
		tap(host, CHOICE_2);
		assertEquals("2", info(host).getEventID());
		assertEquals(Integer.valueOf(1), user(host).getCharaAPoint());
		tap(host, CHOICE_2);
		host.frames(1);
		assertEquals("4", info(host).getEventID());
		assertEquals(Integer.valueOf(2), user(host).getCharaAPoint());
		assertEquals("斎藤", ((jp.co.syritec.actor.NameBoxActor) host.field("nameBoxActor")).getName());
	}

	@Test
	public void aScenarioFeedWithNoSpaceBetweenItsTagsPlaysItsFirstChapter() throws Exception {
		player("0\t0\t0", "0\t0\t0", "", "1", "1");
		// The scenario file for scenario 1 is rewritten with no whitespace between tags before the
		// game loads it.
		compact("scenario/scenario1_cn.xml");
		GameHost host = playing();
		host.frames(3);
		assertEquals("第1章。Sakuraはいつもの場所へ向かった。", ((MessageBoxActor) host.field("messageBoxActor")).getMessage1());
	}

	@Test
	public void aTapThatEndsTheFadeInRestoresTheNormalFrameTime() throws Exception {
		GameHost host = playing();
		GLRenderer renderer = (GLRenderer) host.field("gLRenderer");
		host.frames(2);
		// During the fade-in the renderer runs at 55 ms a frame; a tap ends the fade and frames
		// return to 111 ms.
		assertEquals(55, renderer.getFrameTime());
		tap(host, MESSAGE);
		host.frames(1);
		assertEquals(111, renderer.getFrameTime());
	}

	@Test
	public void twoCharactersFadeInOpaqueUnderTheFadingBlack() {
		// The alpha of glColor4f at each draw.
		List<Float> alphas = new ArrayList<Float>();
		// A one-element array lets the lambda keep the last alpha across calls.
		float[] alpha = { 1f };
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glColor4f")) {
						alpha[0] = (Float) args[3];
					} else if (method.getName().equals("glDrawArrays")) {
						alphas.add(alpha[0]);
					}
					return null;
				});
		// The proxy records, at each glDrawArrays, the alpha of the latest glColor4f. The expected
		// list is two draws at full alpha and a third at 0.875.
		new CharacterActor(null, 240, 360).drawFadeInTwoCharacter(gl, 1, 2, 3, 18f, new GLRenderer(null));
		assertEquals(Arrays.asList(1f, 1f, 0.875f), alphas);
	}

	@Test
	public void theDpadMovesAndConfirmsAChoice() throws Exception {
		GameHost host = playing();
		// Messages are advanced until the event offers a choice, for at most 20 rounds.
		for (int i = 0; i < 20 && !info(host).isSelect(); i++) {
			tap(host, MESSAGE);
			host.frames(2);
		}
		// This tap completes the choice's message, so the buttons take keys.
		tap(host, MESSAGE);
		host.frames(1);
		SelectButtonGroupActor buttons = (SelectButtonGroupActor) host.field("selectButtonGroupActor");
		// With two choices, DOWN moves from 1 to 2 and then wraps back to 1; UP returns to 2, and
		// CENTER confirms it, which leads to event 4 as in the tap test.
		host.key("DPAD_DOWN");
		assertEquals(2, buttons.getSelectButton());
		host.key("DPAD_DOWN");
		assertEquals(1, buttons.getSelectButton());
		host.key("DPAD_UP");
		host.key("DPAD_CENTER");
		host.frames(1);
		assertEquals("4", info(host).getEventID());
	}

	@Test
	public void theOptionPanelLeadsToTheHistoryAndBackToTheTitle() throws Exception {
		GameHost host = playing();
		OptionViewActor panel = (OptionViewActor) host.field("optionViewActor");
		RirekiViewActor history = (RirekiViewActor) host.field("rirekiViewActor");
		tap(host, OPTION);
		assertTrue(panel.isEnable());
		tap(host, PANEL_HISTORY);
		assertTrue(history.isEnable());
		host.frames(1);
		// SPACE closes both the history and the option panel. The second SPACE must leave the
		// panel open again, because the tap on its title half then brings up the dialog.
		host.key("SPACE");
		assertFalse(panel.isEnable());
		assertFalse(history.isEnable());
		host.key("SPACE");
		tap(host, PANEL_TITLE);
		assertEquals(text(R.string.dialog_title) + ": " + text(R.string.dialog_mes_backtitle), host.dialogText());
		host.dialog("yes");
		host.frames(2);
		assertEquals("TITLE", host.state());
	}

	@Test
	public void historyPagesStopAtTheFirstAndTheLast() throws Exception {
		GameHost host = playing();
		RirekiViewActor history = (RirekiViewActor) host.field("rirekiViewActor");
		// Sixty entries under two alternating names are enough for at least three history pages.
		for (int i = 0; i < 60; i++) {
			history.addRirekiList("name" + (i % 2), "line " + i, "", "");
		}
		tap(host, OPTION);
		tap(host, PANEL_HISTORY);
		host.frames(1);
		int pages = history.getResultRirekiList().size();
		assertTrue("pages " + pages, pages >= 3);
		// History opens on its last page. A tap at x 100 does not move past it, while x 380 steps
		// back one page at a time and stops at page 0.
		assertEquals(pages - 1, pageIndex(history));
		host.tap(100, 300);
		host.frames(1);
		assertEquals(pages - 1, pageIndex(history));
		for (int i = 0; i < pages + 1; i++) {
			host.tap(380, 300);
			host.frames(1);
		}
		assertEquals(0, pageIndex(history));
		host.tap(100, 300);
		host.frames(1);
		assertEquals(1, pageIndex(history));
	}

	@Test
	public void anEmptyHistoryShowsAnEmptyPage() throws Exception {
		GameHost host = startGame(SAKURA, true);
		// A standalone history actor sized to the 480x720 surface, drawn with nothing added,
		// yields no pages rather than failing.
		RirekiViewActor history = new RirekiViewActor(host.game, 240, 360);
		history.setTextureWidth(480);
		history.setTextureHeight(720);
		history.setEnable(true);
		history.drawRireki(GlStandIn.create());
		assertEquals(0, history.getResultRirekiList().size());
	}

	private static int pageIndex(RirekiViewActor history) throws Exception {
		Field field = RirekiViewActor.class.getDeclaredField("rirekiPageIdx");
		field.setAccessible(true);
		return field.getInt(history);
	}

	@Test
	public void backWhilePlayingAsksAndYesEndsTheGame() throws Exception {
		GameHost host = playing();
		host.key("BACK");
		assertEquals(text(R.string.dialog_title) + ": " + text(R.string.dialog_mes_appfinish), host.dialogText());
		host.dialog("yes");
		host.frames(1);
		assertTrue(host.gameEnded());
	}

	@Test
	public void theOptionsMenuOpensTheStoreSearch() throws Exception {
		GameHost host = atMenu();
		// Menu item 0 starts a market search intent with no component, which the host keeps in
		// outside instead of running it.
		host.menu(0);
		assertEquals("market://search?q=pub:\"Example%20Studio\"", host.outside.get(0).getData().toString());
	}

	@Test
	public void theProloguesSavesAsSoonAsItEnds() throws Exception {
		// The prologue saves as soon as it ends, without a CHAP_END screen, moving to scenario 1
		// chapter 1 with all points zero.
		player("0\t0\t0", "0\t0\t0", "", "0", "1");
		GameHost host = playing();
		playToTheEnd(host, CHOICE_1);
		assertFalse(host.state().equals("CHAP_END"));
		reach(host, "TITLE");
		assertEquals(SAKURA + "\tSakura\t1\t1\t0\t0\t0\t\t0\t0\t0\t0", userLine(SAKURA));
	}

	@Test
	public void aChapterEndsOnItsPictureAndATapSavesTheNextChapter() throws Exception {
		GameHost host = playing();
		playToTheEnd(host, CHOICE_1);
		assertEquals("CHAP_END", host.state());
		host.frames(1);
		assertTrue(drawn(host, "chap_end"));
		tap(host, MESSAGE);
		reach(host, "TITLE");
		// Choice 1 through chapter 3 saves scenario 1 chapter 4 with one point for each of the
		// three characters.
		assertEquals(SAKURA + "\tSakura\t1\t4\t1\t1\t1\t\t0\t0\t0\t0", userLine(SAKURA));
		assertEquals("4", user(host).getChapterId());
	}

	@Test
	public void theLastChapterLeadsToTheEndingOfTheTopCharacterAndATieGoesToTheLater() throws Exception {
		// In chapter 6 with points 2, 3, 0, choice 2 brings the first value to 3, tying the
		// second. The saved scenario is 2, the later of the tied pair, starting at chapter 2.
		player("2\t3\t0", "0\t0\t0", "", "1", "6");
		GameHost host = playing();
		assertTrue(drawn(host, "back_koen_yugata"));
		playToTheEnd(host, CHOICE_2);
		tap(host, MESSAGE);
		reach(host, "TITLE");
		assertEquals(SAKURA + "\tSakura\t2\t2\t3\t3\t0\t\t0\t0\t0\t0", userLine(SAKURA));
	}

	@Test
	public void anEndingShowsItsPictureSetsItsFlagAndStartsOver() throws Exception {
		// After the ending of scenario 2, the save starts over at scenario 0 chapter 1 with zero
		// points, and it keeps the first ending flag while setting the second.
		player("1\t5\t2", "1\t0\t0", "", "2", "2");
		GameHost host = playing();
		playToTheEnd(host, CHOICE_1);
		assertEquals("CHAP_END", host.state());
		host.frames(1);
		assertTrue(drawn(host, "chara_b_end"));
		tap(host, MESSAGE);
		reach(host, "TITLE");
		assertEquals(SAKURA + "\tSakura\t0\t1\t0\t0\t0\t\t1\t1\t0\t0", userLine(SAKURA));
	}

	@Test
	public void aSaveThatFailsShowsTheNetworkError() throws Exception {
		GameHost host = playing();
		playToTheEnd(host, CHOICE_1);
		// The server stops after the last event but before the tap that saves, so the save fails
		// into the ERROR screen.
		stopServer();
		tap(host, MESSAGE);
		reach(host, "ERROR");
		assertEquals(text(R.string.network_err1) + " / " + text(R.string.network_err2), host.screenText());
	}
}
