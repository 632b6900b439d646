/*
 * Full-screen language picker. The radio group starts from the "lang" value in the PREVIOUS_RESULT
 * preferences, defaulting to the Japanese button, and every change is written back at once. The
 * stored value is the checked button's view ID, the same scheme GameBase uses on first launch, so
 * readers compare it with R.id.radiobutton_jp or R.id.radiobutton_en. The Back key closes the
 * screen when it is released.
 */
package jp.co.syritec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Language extends Activity {

	private RadioButton radioButton_jp;
	private RadioButton radioButton_en;
	private RadioGroup radioGroup;
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
        
		setContentView(R.layout.language);
		
		//画面サイズ取得
    	WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int displayHeight = display.getHeight();  // deprecated 
        //レイアウトの設定
    	LinearLayout lang_layout = (LinearLayout)findViewById(R.id.lang_layout);
    	LinearLayout.LayoutParams lang_layout_param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       	// The group is pushed down by a third-and-a-bit of the screen height; for example, 800/3.5
       	// = 228.57, which truncates to 228 pixels.
       	lang_layout_param.topMargin = (int)(displayHeight / 3.5);
    	lang_layout.setLayoutParams(lang_layout_param);

		//ラジオボタン初期値
		SharedPreferences pref = getSharedPreferences("PREVIOUS_RESULT", Activity.MODE_PRIVATE);
		// Defaults to the Japanese button when nothing is stored yet.
		int lang = pref.getInt("lang", R.id.radiobutton_jp);

		//ラジオグループ　ボタン色変更
		radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		// Runs before the listener is attached, so setting the initial selection does not write
		// the preference.
		radioGroup.check(lang);
		radioButton_jp = (RadioButton)findViewById(R.id.radiobutton_jp);
		radioButton_jp.setTextColor(Color.BLACK);
		radioButton_en = (RadioButton)findViewById(R.id.radiobutton_en);
		radioButton_en.setTextColor(Color.BLACK);
		


		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences pref = getSharedPreferences("PREVIOUS_RESULT", Activity.MODE_PRIVATE);
				SharedPreferences.Editor e = pref.edit();
				// Writes the checked button's view ID straight away, so the choice is saved even
				// if the screen is closed right after.
				e.putInt("lang", checkedId);
				e.commit();

			}
		});
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	// 戻るキーで画面を閉じるための処理
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Same Back handling as Information: the press is consumed, and the release closes the
		// screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					//戻るキーの押下は消費する
					return true;
				default:
					break;
			}
		}

		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					this.finish();
					return true;
				default:
					break;
			}
		}
		// Keys other than Back get the default handling.
		return super.dispatchKeyEvent(event);
	}
	
}
