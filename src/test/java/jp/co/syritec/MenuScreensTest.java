/*
 * Opens each menu button for a known player through GameHost and checks the screen it starts:
 * Information's picture, the three characters' messages, the grid of stills, the bonus and the
 * questionnaire in RsBrowserActivity. player replaces users.tsv before startGame, so the server
 * hands back the chosen scenario, chapter, endings and questionnaire flag. shows compares two
 * pictures by their centre pixel alone. Most tests finish by pressing BACK and expecting
 * MotemoteGame on top again.
 */
package jp.co.syritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.syritec.host.GameHost;
import jp.co.syritec.web.RsBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Information, messages, illustrations, bonus and questionnaire. */
public class MenuScreensTest extends ServerTestBase {

	/**
	 * ends carries three tab-separated values and questionnaire ends the line, giving twelve
	 * fields, the same count as the line registration writes; the file is replaced, so SAKURA is
	 * its only player.
	 */
	private void player(String scenario, String chapter, String ends, String questionnaire) throws Exception {
		write("users.tsv", SAKURA + "\tSakura\t" + scenario + "\t" + chapter + "\t1\t1\t0\t\t" + ends + "\t" + questionnaire + "\n");
	}

	/** Opens the menu and its button (1 to 5), with the two taps it takes. */
	private GameHost open(int button) throws Exception {
		GameHost host = startGame(SAKURA, true);
		reach(host, "TITLE");
		host.tap(240, 600);
		reach(host, "MENU_SELECT");
		host.frames(1);
		// Button 5, for example, gives 72 + 100 * 4 = 472.
		float y = 72 + 100 * (button - 1);
		host.tap(240, y);
		host.tap(240, y);
		return host;
	}

	/** The picture an ImageView shows, compared by its centre pixel with a drawable's. */
	private static boolean shows(ImageView view, int drawable) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		Bitmap expected = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		// Only the centre pixel of each bitmap is read, so the shown bitmap need not have the
		// drawable's size.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)
				== expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
	}

	@Test
	public void informationShowsThePictureAtScreenWidthAndBackClosesIt() throws Exception {
		GameHost host = open(2);
		host.dialog("item 1");
		assertEquals(Information.class, host.top().getClass());
		ImageView image = GameHost.find(host.top().getWindow().getDecorView(), ImageView.class);
		assertTrue(shows(image, R.drawable.chara_syokai));
		// The bitmap must be 480 pixels wide, the screen width in the test's name.
		assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		host.key("BACK");
		assertEquals(MotemoteGame.class, host.top().getClass());
	}

	@Test
	public void messagesShowEachCharactersMessageOfThePreviousChapter() throws Exception {
		// Scenario 1, chapter 3: each panel must start with its character's name, contain "2", the
		// previous chapter by the test's name, and not contain "HEROINE".
		player("1", "3", "0\t0\t0", "0");
		GameHost host = open(3);
		assertEquals(ShowMessage.class, host.top().getClass());
		String[] names = { "斎藤", "花形", "島影" };
		int[] panels = { R.id.relativeLayoutA, R.id.relativeLayoutB, R.id.relativeLayoutC };
		for (int i = 0; i < 3; i++) {
			String text = GameHost.find(host.top().findViewById(panels[i]), TextView.class).getText().toString();
			assertTrue(text, text.startsWith(names[i] + ": ") && text.contains("2") && !text.contains("HEROINE"));
		}
		host.key("BACK");
		assertEquals(MotemoteGame.class, host.top().getClass());
	}

	@Test
	public void aMessageFeedWithNoSpaceBetweenItsTagsKeepsEachCharactersFirstChapter() throws Exception {
		player("1", "1", "0\t0\t0", "0");
		// With no whitespace between the tags of message_cn.xml, chapter 1 must still give panel A
		// its 第0章 message.
		compact("message/message_cn.xml");
		GameHost host = open(3);
		String text = GameHost.find(host.top().findViewById(R.id.relativeLayoutA), TextView.class).getText().toString();
		assertTrue(text, text.startsWith("斎藤: ") && text.contains("第0章"));
	}

	@Test
	public void messagesInThePrologueAreEmpty() throws Exception {
		// Scenario 0, the prologue by the test's name, leaves panel B's text as the empty string.
		player("0", "1", "0\t0\t0", "0");
		GameHost host = open(3);
		TextView text = GameHost.find(host.top().findViewById(R.id.relativeLayoutB), TextView.class);
		assertEquals("", text.getText().toString());
	}

	@Test
	public void eachMessageShowsThePictureOfItsExpression() {
		// Each case is a panel letter and the expression stored under that character's preference
		// key; expected holds the drawable in the same order, so C's "other" must show
		// shimakage_nomal.
		String[][] cases = {
				{ "A", "warau" }, { "A", "terekomasami" }, { "A", "okoru" }, { "A", "nomal" },
				{ "B", "warau" }, { "B", "tereruokoru" }, { "B", "komaru" }, { "B", "nomal" },
				{ "C", "warau" }, { "C", "tomadou" }, { "C", "other" } };
		int[] expected = { R.drawable.message_saitou_warau, R.drawable.message_saitou_terekomasami,
				R.drawable.message_saitou_okoru, R.drawable.message_saitou_nomal, R.drawable.message_hanagata_warau,
				R.drawable.message_hanagata_tereruokoru, R.drawable.message_hanagata_komaru,
				R.drawable.message_hanagata_nomal, R.drawable.message_shimakage_warau,
				R.drawable.message_shimakage_tomadou, R.drawable.message_shimakage_nomal };
		for (int i = 0; i < cases.length; i++) {
			String key = cases[i][0].equals("A") ? GameConst.CHARA_A_IMG : cases[i][0].equals("B") ? GameConst.CHARA_B_IMG : GameConst.CHARA_C_IMG;
			// Clearing first leaves one key per case, and commit writes it before the screen is
			// built.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear()
					.putString(key, cases[i][1]).commit();
			// ShowMessage is built directly with Robolectric, with no GameHost, so the preference
			// alone decides the picture.
			ShowMessage screen = Robolectric.buildActivity(ShowMessage.class).setup().get();
			int panel = cases[i][0].equals("A") ? R.id.relativeLayoutA : cases[i][0].equals("B") ? R.id.relativeLayoutB : R.id.relativeLayoutC;
			assertTrue(cases[i][0] + " " + cases[i][1], shows(GameHost.find(screen.findViewById(panel), ImageView.class), expected[i]));
		}
	}

	@Test
	public void illustrationsOpenTheStillsThatEndingsUnlockedAndToastTheOthers() throws Exception {
		// Endings "0\t1\t0" unlock only the second still: grid child 0 shows notget_still and only
		// toasts, while child 1 opens ShowStill with chara_hanagata_stil.
		player("0", "1", "0\t1\t0", "0");
		GameHost host = open(4);
		assertEquals(ShowStillList.class, host.top().getClass());
		GridView grid = GameHost.find(host.top().getWindow().getDecorView(), GridView.class);
		host.frames(1);
		assertEquals(3, grid.getChildCount());
		assertTrue(shows(GameHost.find(grid.getChildAt(0), ImageView.class), R.drawable.notget_still));
		assertTrue(shows(GameHost.find(grid.getChildAt(1), ImageView.class), R.drawable.chara_hanagata_stil));
		host.tap(grid.getChildAt(0));
		assertEquals(text(R.string.toast_mes_illustration), ShadowToast.getTextOfLatestToast());
		assertEquals(ShowStillList.class, host.top().getClass());
		host.tap(grid.getChildAt(1));
		assertEquals(ShowStill.class, host.top().getClass());
		assertTrue(shows(GameHost.find(host.top().getWindow().getDecorView(), ImageView.class),
				R.drawable.chara_hanagata_stil));
		// The first BACK closes ShowStill, the second the grid.
		host.key("BACK");
		host.key("BACK");
		assertEquals(MotemoteGame.class, host.top().getClass());
	}

	@Test
	public void theBonusOfAnAnsweredQuestionnaireIsThePicture() throws Exception {
		// A last field of 1 makes button 5 open Information with tokuten_manga, with no dialog.
		player("0", "1", "1\t0\t0", "1");
		GameHost host = open(5);
		assertEquals(Information.class, host.top().getClass());
		assertTrue(shows(GameHost.find(host.top().getWindow().getDecorView(), ImageView.class), R.drawable.tokuten_manga));
	}

	@Test
	public void answeringTheQuestionnaireRestartsTheGameWithTheBonus() throws Exception {
		// With the field at 0, button 5 asks first; after "no" one tap at 240, 472, the spot of
		// button 5, asks again.
		player("0", "1", "1\t0\t0", "0");
		GameHost host = open(5);
		assertEquals(text(R.string.dialog_title) + ": " + text(R.string.dialog_mes_special), host.dialogText());
		host.dialog("no");
		assertNull(host.dialogText());
		host.tap(240, 472);
		host.dialog("yes");
		assertEquals(RsBrowserActivity.class, host.top().getClass());
		// The page must hold a form; submitting it must end on a page whose URL RsBrowserActivity
		// takes as answered, since only then does the ok dialog show, and the player's line must
		// now end in 1.
		assertTrue(host.page().contains("<form"));
		host.submit();
		assertEquals(text(R.string.dialog_title) + ": " + text(R.string.dialog_mes_questionnaire_ok), host.dialogText());
		assertTrue(userLine(SAKURA).endsWith("\t1"));
		// Answering the ok dialog returns to MotemoteGame, which goes through INIT to TITLE again
		// and reads the player with the flag set.
		host.dialog("yes");
		assertEquals(MotemoteGame.class, host.top().getClass());
		host.frames(1);
		reach(host, "INIT");
		reach(host, "TITLE");
		assertTrue(((UserInfo) host.field("user")).isQuestionnaireFlg());
	}

	@Test
	public void aQuestionnairePageThatFailsClosesWithoutRestarting() throws Exception {
		player("0", "1", "1\t0\t0", "0");
		GameHost host = open(5);
		// The server is stopped before the page loads, so RsBrowserActivity shows the ng dialog;
		// its OK closes with RESULT_CANCELED and the game stays in MENU_SELECT.
		stopServer();
		host.dialog("yes");
		assertEquals(text(R.string.dialog_title) + ": " + text(R.string.dialog_mes_questionnaire_ng), host.dialogText());
		host.dialog("yes");
		host.frames(1);
		assertEquals(MotemoteGame.class, host.top().getClass());
		assertEquals("MENU_SELECT", host.state());
	}
}
