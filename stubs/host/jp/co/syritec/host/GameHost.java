/*
 * The host's part of the start and the tests, standing in for the device and its window system:
 * it gives the device a subscriber id and a network, points GameConst's server URIs at the game
 * server stand-in, builds MotemoteGame in Robolectric, calls the game's own GLRenderer with the GL
 * stand-in frame by frame, starts the activities the game starts (input goes to the one on top
 * until it finishes) and hands their results back. For a WebView, which Robolectric does not
 * render, it stands in for the browser engine: it fetches the page the WebView was asked to load,
 * tells the WebViewClient that the page finished or failed, and submits the page's form on demand.
 */
package jp.co.syritec.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.syritec.GLRenderer;
import jp.co.syritec.GameBase;
import jp.co.syritec.GameConst;
import jp.co.syritec.MotemoteGame;
import jp.co.syritec.ScenarioXMLInfo;
import jp.co.syritec.actor.ActorBase;
import jp.co.syritec.actor.GlMessageViewActor;
import jp.co.syritec.actor.MessageBoxActor;
import jp.co.syritec.actor.NameBoxActor;
import jp.co.syritec.actor.RirekiViewActor;
import jp.co.syritec.actor.SelectButtonGroupActor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class GameHost {

	/** An activity on screen, with the request code its starter gave. */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	public final MotemoteGame game;
	/** Intents for other apps (the store), which this host does not run. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** The activities started over the game, by class, in order. */
	public final List<Class<? extends Activity>> started = new ArrayList<Class<? extends Activity>>();
	private final List<Screen> screens = new ArrayList<Screen>();
	private final GLRenderer renderer;
	private final javax.microedition.khronos.opengles.GL10 gl = GlStandIn.create();
	private static final long FAST_FRAME_MS = 10;
	private final boolean realTime;
	private int toastsSeen = 0;
	private int outsideSeen = 0;
	private WebView askedView;
	private String askedUrl;
	private String pageUrl;
	private String pageText;

	/**
	 * Grants READ_PHONE_STATE, sets the subscriber id and turns the network on or off.
	 */
	public static void device(String subscriberId, boolean network) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(subscriberId);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/**
	 * Replaces the host of every http URI in GameConst with server, keeping the path.
	 */
	public static void pointServer(String server) throws IllegalAccessException {
		for (Field field : GameConst.class.getFields()) {
			if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
				String uri = (String) field.get(null);
				if (uri.startsWith("http://")) {
					field.set(null, server + uri.substring(uri.indexOf('/', "http://".length())));
				}
			}
		}
	}

	/**
	 * Builds the game as the launcher opens it and gives its renderer a surface of the game's
	 * size. realTime keeps GLRenderer's frame timing; otherwise frames run back to back.
	 */
	public GameHost(boolean realTime) throws ReflectiveOperationException {
		this.realTime = realTime;
		ActivityController<MotemoteGame> controller = Robolectric.buildActivity(MotemoteGame.class).setup();
		screens.add(new Screen(controller, -1));
		game = controller.get();
		Field field = GameBase.class.getDeclaredField("gLRenderer");
		field.setAccessible(true);
		renderer = (GLRenderer) field.get(game);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, (int) game.getDisplayWidth(), (int) game.getDisplayHeight());
	}

	public Activity top() {
		return screens.get(screens.size() - 1).controller.get();
	}

	public boolean gameEnded() {
		return game.isFinishing();
	}

	/**
	 * Runs n frames: the game draws only while it is on top, as a paused GLSurfaceView does.
	 * Without realTime a frame still takes FAST_FRAME_MS, so that the game's server tasks get to
	 * run between the frames that start them.
	 */
	public void frames(int n) {
		for (int i = 0; i < n && !gameEnded(); i++) {
			if (top() == game) {
				if (!realTime) {
					renderer.setFrameSkipState(false);
				}
				renderer.onDrawFrame(gl);
			}
			if (!realTime || top() != game) {
				try {
					Thread.sleep(realTime ? renderer.getFrameTime() : FAST_FRAME_MS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(realTime ? renderer.getFrameTime() : FAST_FRAME_MS));
			settle();
		}
	}

	/**
	 * Runs frames until the game is in the given state, at most timeoutMs.
	 */
	public boolean until(String state, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!state.equals(state()) && System.currentTimeMillis() < end && !gameEnded()) {
			frames(1);
		}
		return state.equals(state());
	}

	/** A touch down and up at x, y (window pixels) on the activity on top. */
	public void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		top().dispatchTouchEvent(down);
		top().dispatchTouchEvent(up);
		// Lists click once the pressed state has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	/** A tap on the centre of a view of the activity on top. */
	public void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** A key press and release, by the name after KEYCODE_ (BACK, SPACE, DPAD_UP...). */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	/** The page on screen in a WebView of the activity on top, or null. */
	public String page() {
		return pageText;
	}

	/**
	 * Submits the form of the page on screen, with the checked (or else the first) value of each
	 * input, as a browser would, and reports the page it leads to.
	 */
	public void submit() throws IOException {
		WebView view = find(top().getWindow().getDecorView(), WebView.class);
		Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(pageText == null ? "" : pageText);
		if (view == null || !form.find()) {
			return;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		Matcher input = Pattern.compile("<input([^>]*)>").matcher(pageText);
		while (input.find()) {
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
			Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
			if (name.find() && value.find() && (!values.containsKey(name.group(1)) || input.group(1).contains("checked"))) {
				values.put(name.group(1), value.group(1));
			}
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		load(view, new URL(new URL(pageUrl), form.group(1)).toString(), body.toString());
	}

	/** Picks the options-menu item with the given id on the activity on top. */
	public void menu(int id) {
		shadowOf(top()).clickMenuItem(id);
		settle();
	}

	/** Types text into the first text field of the activity on top. */
	public void type(String text) {
		EditText field = find(top().getWindow().getDecorView(), EditText.class);
		if (field != null) {
			field.setText(text);
		}
		settle();
	}

	/** Presses a button of the dialog on top: "yes" (positive), "no" (negative) or "item N". */
	public void dialog(String what) {
		Dialog dialog = shownDialog();
		if (dialog != null) {
			AlertDialog alert = (AlertDialog) dialog;
			if (what.startsWith("item ")) {
				shadowOf(alert).clickOnItem(Integer.parseInt(what.substring(5).trim()));
			} else {
				alert.getButton(what.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
						.performClick();
			}
		}
		settle();
	}

	/** The game's state, by the name of its GAMESTATE_ constant. */
	public String state() {
		try {
			Field field = MotemoteGame.class.getDeclaredField("gameState");
			field.setAccessible(true);
			int state = field.getInt(game);
			for (Field constant : MotemoteGame.class.getDeclaredFields()) {
				if (constant.getName().startsWith("GAMESTATE_") && Modifier.isStatic(constant.getModifiers())) {
					constant.setAccessible(true);
					if (constant.getInt(null) == state) {
						return constant.getName().substring("GAMESTATE_".length());
					}
				}
			}
			return String.valueOf(state);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The alert dialog showing over the activity on top, or null. */
	private AlertDialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return dialog instanceof AlertDialog && dialog.isShowing() && owner == top() ? (AlertDialog) dialog : null;
	}

	/** The dialog on top, as "title: message" and its numbered items, if any, or null. */
	public String dialogText() {
		AlertDialog dialog = shownDialog();
		if (dialog == null) {
			return null;
		}
		String text = shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
		CharSequence[] items = dialog.getListView() == null ? null : shadowOf(dialog).getItems();
		for (int i = 0; items != null && i < items.length; i++) {
			text += (i == 0 ? " items: " : ", ") + i + " " + items[i];
		}
		return text;
	}

	/** A private field of the game, such as an actor or the player's UserInfo. */
	public Object field(String name) {
		return field(game, name);
	}

	private static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The lines of the game's message screen (errors, restriction), joined by " / ". */
	public String screenText() {
		GlMessageViewActor view = (GlMessageViewActor) field("glMessageViewActor");
		StringBuilder sb = new StringBuilder();
		for (String line : new String[] { view.getMessage1(), view.getMessage2(), view.getMessage3(),
				view.getMessage4(), view.getMessage5() }) {
			if (line != null && !line.isEmpty()) {
				sb.append(sb.length() > 0 ? " / " : "").append(line);
			}
		}
		return sb.toString();
	}

	/** Where the OK button of the game's message screen is, in window pixels. */
	public float[] screenButton() {
		GlMessageViewActor view = (GlMessageViewActor) field("glMessageViewActor");
		return new float[] { view.getX(), game.getDisplayHeight() - (view.getY() - Math.round(view.getY() * 0.75)) };
	}

	/** State, activity on top, what it shows, dialog, new toasts and outside intents, in one line. */
	public String describe() {
		String state = state();
		String dialog = dialogText();
		StringBuilder sb = new StringBuilder("state=" + state + " top=" + top().getClass().getSimpleName());
		if (gameEnded()) {
			sb.append(" (game ended)");
		}
		if (state.equals("PLAYING") && top() == game) {
			MessageBoxActor box = (MessageBoxActor) field("messageBoxActor");
			ScenarioXMLInfo event = (ScenarioXMLInfo) field("scenarioEventInfo");
			sb.append(" name=[").append(((NameBoxActor) field("nameBoxActor")).getName()).append("] message=[")
					.append(box.getMessage1()).append(" / ").append(box.getMessage2()).append(" / ").append(box.getMessage3()).append(']');
			if (event.isSelect()) {
				sb.append(" choices=[").append(event.getSelectMsg1()).append(" | ").append(event.getSelectMsg2()).append(']');
				SelectButtonGroupActor buttons = (SelectButtonGroupActor) field("selectButtonGroupActor");
				sb.append(buttons.isEnable() ? " highlighted=" + buttons.getSelectButton() : "");
			}
			if (((ActorBase) field("optionViewActor")).isEnable()) {
				sb.append(" option panel open");
			}
			RirekiViewActor history = (RirekiViewActor) field("rirekiViewActor");
			if (history.isEnable() && !history.getResultRirekiList().isEmpty()) {
				int page = (Integer) field(history, "rirekiPageIdx");
				String lines = "";
				for (Object line : (List<?>) history.getResultRirekiList().get(page)) {
					lines += line.toString().isEmpty() ? "" : (lines.isEmpty() ? "" : " / ") + line;
				}
				sb.append(" history page ").append(page + 1).append('/').append(history.getResultRirekiList().size())
						.append("=[").append(lines).append(']');
			}
		}
		if (state.equals("MENU_SELECT") && top() == game) {
			SelectButtonGroupActor buttons = (SelectButtonGroupActor) field("selectButtonGroupActor");
			sb.append(" menu=").append(Arrays.toString(Arrays.copyOf((String[]) field(buttons, "buttonText"), buttons.getButtonSuu())))
					.append(" highlighted=").append(buttons.getSelectButton());
		}
		if (state.equals("ERROR") || state.equals("TIMELIMIT_MSG")) {
			float[] ok = screenButton();
			sb.append(" screen=[").append(screenText()).append("] button at ").append(Math.round(ok[0])).append(' ')
					.append(Math.round(ok[1]));
		}
		if (top() != game) {
			views(top().getWindow().getDecorView(), sb);
		}
		if (find(top().getWindow().getDecorView(), WebView.class) != null && pageText != null) {
			sb.append(" page=[").append(pageText.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append(']');
		}
		if (dialog != null) {
			sb.append(" dialog=[").append(dialog).append(']');
		}
		List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			sb.append(" toast=[").append(ShadowToast.getTextOfLatestToast()).append(']');
		}
		for (; outsideSeen < outside.size(); outsideSeen++) {
			sb.append(" opened=").append(outside.get(outsideSeen).getData());
		}
		return sb.toString();
	}

	/** Loads a URL the WebView on top was asked to load and that was not loaded yet. */
	private void browse() {
		WebView view = find(top().getWindow().getDecorView(), WebView.class);
		String url = view == null ? null : shadowOf(view).getLastLoadedUrl();
		if (url != null && (view != askedView || !url.equals(askedUrl))) {
			askedView = view;
			askedUrl = url;
			load(view, url, null);
		}
	}

	/** GETs url (or POSTs body to it), following redirects, and reports to the WebViewClient. */
	private void load(WebView view, String url, String body) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			pageText = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			pageUrl = connection.getURL().toString();
			client.onPageFinished(view, pageUrl);
		} catch (IOException e) {
			pageText = null;
			client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper, starts what the activity on top started and closes what finished.
	 */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean changed = true;
		while (changed) {
			changed = false;
			ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
				if (next.intent.getComponent() == null) {
					outside.add(next.intent);
				} else {
					screens.get(screens.size() - 1).controller.pause();
					started.add(activityClass(next.intent));
					screens.add(new Screen(Robolectric.buildActivity(activityClass(next.intent), next.intent).setup(),
							next.requestCode));
				}
			} else if (screens.size() > 1 && top().isFinishing()) {
				changed = true;
				Screen done = screens.remove(screens.size() - 1);
				done.controller.pause().stop().destroy();
				if (done.requestCode >= 0) {
					shadowOf(top()).callOnActivityResult(done.requestCode,
							shadowOf(done.controller.get()).getResultCode(), shadowOf(done.controller.get()).getResultIntent());
				}
				screens.get(screens.size() - 1).controller.resume();
			}
			shadowOf(Looper.getMainLooper()).idle();
			browse();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each button and text on screen as " button=[text] at X Y" or " text=[text] at X Y" (its
	 * centre in window pixels).
	 */
	private static void views(View view, StringBuilder sb) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			sb.append(view instanceof android.widget.Button ? " button=[" : " text=[").append(((TextView) view).getText())
					.append("] at ").append(at[0] + view.getWidth() / 2).append(' ').append(at[1] + view.getHeight() / 2);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The first view of the given type in view or below it, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
