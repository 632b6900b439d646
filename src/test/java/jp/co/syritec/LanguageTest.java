/*
 * Drives the game through GameHost against the served data to check which language's feed text
 * reaches the screens. choose opens the second menu button, picks item 2 of its dialog to reach
 * Language, checks a radio button and presses BACK. messageOfA opens the third button and reads
 * the first character's panel. The tests then compare that text, or the first message box once
 * PLAYING begins, with the text expected in each language.
 */
package jp.co.syritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.syritec.actor.MessageBoxActor;
import jp.co.syritec.host.GameHost;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The language chosen in Language is kept and picks the feeds. */
public class LanguageTest extends ServerTestBase {

	/**
	 * Button n is tapped at y = 72 + 100 * (n - 1), so button 2 is at 240, 172; the same spot is
	 * tapped twice, as MenuScreensTest.open also does.
	 */
	private static void menuButton(GameHost host, int button) {
		host.tap(240, 72 + 100 * (button - 1));
		host.tap(240, 72 + 100 * (button - 1));
	}

	private static void choose(GameHost host, int radioButton) {
		menuButton(host, 2);
		host.dialog("item 2");
		assertEquals(Language.class, host.top().getClass());
		host.tap(host.top().findViewById(radioButton));
		// The checked id must equal the tapped one before BACK, so a tap that missed the button
		// fails here rather than in the later text checks.
		assertEquals(radioButton, ((RadioGroup) host.top().findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
		host.key("BACK");
	}

	private static String messageOfA(GameHost host) {
		menuButton(host, 3);
		RelativeLayout panel = host.top().findViewById(R.id.relativeLayoutA);
		// Child 1 of panel A is read as the message text.
		String text = ((TextView) panel.getChildAt(1)).getText().toString();
		host.key("BACK");
		return text;
	}

	@Test
	@Config(qualifiers = "en-w480dp-h800dp")
	public void theFirstLaunchPicksTheLanguageOfTheLocaleAndRegistrationKeepsIt() throws Exception {
		GameHost host = startGame(NEW_PLAYER, true);
		reach(host, "NINSHO_NG_MSG");
		host.type("Hanako");
		host.top().findViewById(R.id.button_piayerRegist).performClick();
		host.dialog("yes");
		reach(host, "TITLE");
		host.tap(240, 600);
		reach(host, "MENU_SELECT");
		host.frames(1);
		menuButton(host, 1);
		reach(host, "PLAYING");
		host.frames(1);
		assertEquals("Spring. Today Hanako starts at a new school.", ((MessageBoxActor) host.field("messageBoxActor")).getMessage1());
	}

	@Test
	public void englishChosenInLanguageReadsTheEnglishFeedsAndJapaneseTheJapanese() throws Exception {
		GameHost host = startGame(SAKURA, true);
		reach(host, "TITLE");
		host.tap(240, 600);
		reach(host, "MENU_SELECT");
		host.frames(1);
		choose(host, R.id.radiobutton_en);
		assertTrue(messageOfA(host).startsWith("Saitou: "));
		choose(host, R.id.radiobutton_jp);
		assertTrue(messageOfA(host).startsWith("斎藤: "));
		// Returning to English before play checks that the last choice is the one kept.
		choose(host, R.id.radiobutton_en);
		menuButton(host, 1);
		reach(host, "PLAYING");
		host.frames(1);
		assertEquals("Chapter 3. Sakura went to the usual place.", ((MessageBoxActor) host.field("messageBoxActor")).getMessage1());
	}
}
