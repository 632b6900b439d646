/*
 * Shows one drawable full screen, taking its resource ID from the int extra "IMAGESTILL", and
 * closes when the back key is released.
 */
package jp.co.syritec;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ShowStill extends Activity {

	// ダイアログボックスを表すためのオブジェクト
	AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ActivityをFullscreen化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout baseLayout;

		AlertDialog.Builder ad = new AlertDialog.Builder(ShowStill.this);
		dialog = ad.create();

		// The launching intent must carry extras; Bundle.getInt returns 0 when the key is absent.
		Bundle data = getIntent().getExtras();

		// 呼び出し元ActivityからImageStill取得
		Integer imageStill = data.getInt("IMAGESTILL");

		// 選択されたImageStillを生成
		Bitmap bitmap = BitmapFactory
				.decodeResource(getResources(), imageStill);

		// LinearLayout生成、Activityに設定
		baseLayout = new LinearLayout(this);
		// The layout becomes the content only after the no-title request, which must come before
		// any content is set.
		setContentView(baseLayout);

		ImageView image = new ImageView(this);
		// The image view fills the layout in both directions, and ImageView's default scaling fits
		// the bitmap inside it.
		baseLayout.addView(image, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		image.setImageBitmap(bitmap);
	}

	/**
	 * The back press is consumed, its release finishes the activity, and other keys go to the
	 * superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// 戻るボタン
			case KeyEvent.KEYCODE_BACK:
				result = true;
				break;
			default:
				break;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			// 戻るボタン
			case KeyEvent.KEYCODE_BACK:
				result = true;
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
