package jp.co.syritec.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.syritec.GameConst;
import jp.co.syritec.R;

/**
 * アンケート画面: shows the questionnaire page for the SUBSCRIBER_ID extra. Once the server answers
 * with its thanks page, the answer was taken and the screen returns RESULT_OK; a page that fails
 * returns RESULT_CANCELED.
 */
public class RsBrowserActivity extends Activity {

	/**
	 * The questionnaire's pages live under SVR_URI_ENQUETE's Questionnaires/ folder; this one
	 * follows a taken answer.
	 */
	public static final String ANSWERED_PAGE = "/Questionnaires/thanks/";

	private WebView webView;
	AlertDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url != null && url.contains(ANSWERED_PAGE)) {
					showResultDialog(R.string.dialog_mes_questionnaire_ok, RESULT_OK);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showResultDialog(R.string.dialog_mes_questionnaire_ng, RESULT_CANCELED);
			}
		});
		setContentView(webView);

		String subscriberId = getIntent().getStringExtra(GameConst.SUBSCRIBER_ID);
		webView.loadUrl(GameConst.SVR_URI_ENQUETE + subscriberId);
	}

	/**
	 * 結果ダイアログ: its OK closes the screen with the given result.
	 */
	private void showResultDialog(int messageId, final int resultCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(messageId))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setResult(resultCode);
						finish();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	// 戻るキーで画面を閉じるための処理
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				this.finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
