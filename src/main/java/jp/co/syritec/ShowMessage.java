/*
 * Builds a full-screen message screen with three stacked rows, one each for characters A, B and C.
 * For each row it reads a message and an expression key from the default SharedPreferences, picks
 * a window image by that key, and scales the image to the display width through getResizeBitmap.
 * It then overlays the message text at fixed fractions of the screen size. The display size must
 * be stored in the fields before any image is scaled, and releasing the back key closes the
 * screen.
 */
package jp.co.syritec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * キャラクターのメッセージを表示するActivityクラス
 */

public class ShowMessage extends Activity {

	// ダイアログボックスを表すためのオブジェクト
	AlertDialog dialog = null;
	// 端末の幅
	int displayWidth;
	// 端末の高さ
	int displayHeight;

	// WRAP_CONTENT
	private final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	// FILL_PARENT
	private final int FP = RelativeLayout.LayoutParams.FILL_PARENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// タイトルを非表示に
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ActivityをFullscreen化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Content is set only after the no-title request and the fullscreen flag, because the
		// window rejects feature requests once content has been added.
		setContentView(R.layout.message);

		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// 立ち絵Aのメッセージ取得
		String chara_a_message = spref.getString(GameConst.CHARACTERID_A, "");
		// 立ち絵Bのメッセージ取得
		String chara_b_message = spref.getString(GameConst.CHARACTERID_B, "");
		// 立ち絵Cのメッセージ取得
		String chara_c_message = spref.getString(GameConst.CHARACTERID_C, "");

		// The default "nomal" and any unrecognised key both reach the final else branch of each
		// image chain below, so a missing preference shows the plain window image.
		String chara_a_image = spref.getString(GameConst.CHARA_A_IMG, "nomal");
		String chara_b_image = spref.getString(GameConst.CHARA_B_IMG, "nomal");
		String chara_c_image = spref.getString(GameConst.CHARA_C_IMG, "nomal");

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		dialog = ad.create();

		// 画面解像度を取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// These fields feed getResizeBitmap and every margin below, so they must be set before the
		// first image is scaled.
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();

		// 各メッセージボックスの一つ分の高さを算出(ウィンドウ高さ÷3(全メッセージ数))
		int viewHeight = (displayHeight / 3);

		// 被写体メッセージのレイアウトを取得
		RelativeLayout relativeA = (RelativeLayout) findViewById(R.id.relativeLayoutA);
		// 被写体のImageViewを作成
		ImageView imgA = new ImageView(this);
		// レイアウトパラメータのオブジェクトを生成
		RelativeLayout.LayoutParams imgALayoutParam = new RelativeLayout.LayoutParams(
				WC, viewHeight);
		// レイアウトに被写体画像を追加
		relativeA.addView(imgA, imgALayoutParam);

		// 立ち絵Aの表情毎にメッセージウィンドウの画像を設定
		if (chara_a_image.equals("warau")) {
			// Each bitmap is scaled to the full display width, while its view height is capped at
			// viewHeight, the integer third of the display height; for example 800 / 3 gives 266.
			imgA.setImageBitmap(getResizeBitmap(R.drawable.message_saitou_warau));

		} else if (chara_a_image.equals("terekomasami")) {
			imgA
					.setImageBitmap(getResizeBitmap(R.drawable.message_saitou_terekomasami));

		} else if (chara_a_image.equals("okoru")) {
			imgA
					.setImageBitmap(getResizeBitmap(R.drawable.message_saitou_okoru));

		} else {
			imgA
					.setImageBitmap(getResizeBitmap(R.drawable.message_saitou_nomal));
		}

		// 被写体のテキストメッセージを作成
		TextView textA = new TextView(this);
		// The text box is half the display wide, for example 240 on a 480-pixel display.
		// viewHeight / 3.5 divides an int by a double, so a viewHeight of 266 gives 76.0, cast to
		// a top margin of 76. For the left margin, 480 / 8.7 = 55.17, cast to 55.
		RelativeLayout.LayoutParams textALayoutParam = new RelativeLayout.LayoutParams(
				(displayWidth / 2), WC);
		// 被写体メッセージの表示位置を設定
		textALayoutParam.topMargin = (int) (viewHeight / 3.5);
		textALayoutParam.leftMargin = (int) (displayWidth / 8.7);

		// テキストのレイアウトを画像に追加
		relativeA.addView(textA, textALayoutParam);

		// テキストを設定
		textA.setText(chara_a_message);
		// テキストのサイズを設定
		textA.setTextSize(12);

		// 第一キャラクターのメッセージレイアウトを取得
		RelativeLayout relativeB = (RelativeLayout) findViewById(R.id.relativeLayoutB);
		// ImageViewを作成
		ImageView imgB = new ImageView(this);
		// レイアウトを設定
		RelativeLayout.LayoutParams imgBLayoutParam = new RelativeLayout.LayoutParams(
				WC, viewHeight);
		// レイアウトに追加
		relativeB.addView(imgB, imgBLayoutParam);

		// 花形の表情毎にメッセージウィンドウの画像を設定
		if (chara_b_image.equals("warau")) {
			imgB.setImageBitmap(getResizeBitmap(R.drawable.message_hanagata_warau));

		} else if (chara_b_image.equals("tereruokoru")) {
			imgB
					.setImageBitmap(getResizeBitmap(R.drawable.message_hanagata_tereruokoru));

		} else if (chara_b_image.equals("komaru")) {
			imgB
					.setImageBitmap(getResizeBitmap(R.drawable.message_hanagata_komaru));

		} else {
			imgB
					.setImageBitmap(getResizeBitmap(R.drawable.message_hanagata_nomal));
		}

		// 第一キャラクターのテキストメッセージを作成
		TextView textB = new TextView(this);
		RelativeLayout.LayoutParams textBLayoutParam = new RelativeLayout.LayoutParams(
				(displayWidth / 2), WC);
		// 第一キャラクターのメッセージ表示位置を設定
		textBLayoutParam.topMargin = (int) (viewHeight / 3.5);
		// Row B's text starts further right: 480 / 2.2 = 218.18, cast to 218.
		textBLayoutParam.leftMargin = (int) (displayWidth / 2.2);

		// テキストのレイアウトを画像に追加
		relativeB.addView(textB, textBLayoutParam);

		// テキストを設定
		textB.setText(chara_b_message);

		// テキストのサイズを設定
		textB.setTextSize(12);

		// 第三キャラクターのメッセージレイアウトを取得
		RelativeLayout relativeC = (RelativeLayout) findViewById(R.id.relativeLayoutC);
		// ImageViewを作成
		ImageView imgC = new ImageView(this);
		// レイアウトを設定
		RelativeLayout.LayoutParams imgCLayoutParam = new RelativeLayout.LayoutParams(
				WC, viewHeight);
		// レイアウトに追加
		relativeC.addView(imgC, imgCLayoutParam);

		// しま影の表情毎にメッセージウィンドウの画像を設定
		if (chara_c_image.equals("warau")) {
			imgC.setImageBitmap(getResizeBitmap(R.drawable.message_shimakage_warau));

		} else if (chara_c_image.equals("tomadou")) {
			imgC.setImageBitmap(getResizeBitmap(R.drawable.message_shimakage_tomadou));

		} else {
			imgC.setImageBitmap(getResizeBitmap(R.drawable.message_shimakage_nomal));
		}

		// 第三キャラクターのテキストメッセージを作成
		TextView textC = new TextView(this);
		RelativeLayout.LayoutParams textCLayoutParam = new RelativeLayout.LayoutParams(
				(displayWidth / 2), WC);
		// 第三キャラクターのメッセージ表示位置を設定
		textCLayoutParam.topMargin = (int) (viewHeight / 3.5) ;
		// Integer division: 480 / 12 = 40.
		textCLayoutParam.leftMargin = displayWidth / 12;

		// テキストのレイアウトを画像に追加
		relativeC.addView(textC, textCLayoutParam);

		// テキストを設定
		textC.setText(chara_c_message);

		// テキストのサイズを設定
		textC.setTextSize(12);
	}

	/**
	 * Decodes a drawable and scales it so that its width equals displayWidth while its aspect
	 * ratio is kept. For example, a 600×200 image on a 480-pixel display gets newHeight 200 * 480
	 * / 600 = 160 and a scale of 0.8 on both axes. Because it reads displayWidth, this result
	 * holds only after onCreate has stored the display size.
	 */
	private Bitmap getResizeBitmap(int resId) {

		// 拡大・縮小
		Resources res = getResources();
		Bitmap bitmapOrg = BitmapFactory.decodeResource(res, resId);

		// 画像の幅と高さを取得
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		int newWidth = displayWidth;
		// The multiplication comes before the division so that the integer result keeps precision;
		// dividing first would truncate height / width to 0 for any image wider than it is tall.
		int newHeight = (height * newWidth) / width;

		// 画像の拡大率を計算
		float scaleWidth = ((float) newWidth) / width;
		// scaleHeight is taken from the truncated newHeight, so it can differ slightly from
		// scaleWidth when the product does not divide evenly.
		float scaleHeight = ((float) newHeight) / height;

		// マトリックスを作成
		Matrix matrix = new Matrix();

		// 画像の拡大率を設定
		matrix.postScale(scaleWidth, scaleHeight);

		// 計算したサイズ・マトリックスから画像を生成
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
				height, matrix, true);

		return resizedBitmap;
	}

	/**
	 * Handles the back key in both phases: the press is consumed with no action and the release
	 * finishes the activity, so the default back handling sees neither event; every other key goes
	 * to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// 戻るボタンの時はなにもしない
			case KeyEvent.KEYCODE_BACK:
				result = true;
				break;

			default:
				break;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			// 戻るボタンの時
			case KeyEvent.KEYCODE_BACK:
				result = true;
				// 今のActivityを終了
				finish();
				break;

			default:
				break;
			}
		}
		if (!result) {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
