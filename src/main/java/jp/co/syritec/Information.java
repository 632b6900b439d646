/*
 * Full-screen screen that shows one of three bundled images, scaled to the display width, on a
 * white vertical scroll view. The caller picks the image with the int extra INFOMENU: 0 and 1
 * select the first two, and any other value selects the third. The Back key closes the screen when
 * it is released.
 */
package jp.co.syritec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class Information extends Activity
{   	
	
	AlertDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		// Throws if the intent has no extras; a missing INFOMENU key reads as 0 and shows the
		// first image.
		int infomenu = getIntent().getExtras().getInt("INFOMENU");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();

		Resources res = getResources();
		Bitmap bitmapOrg = null;
		if(infomenu == 0){
			bitmapOrg = BitmapFactory.decodeResource(res, R.drawable.game_info);
		}else if(infomenu == 1){
			bitmapOrg = BitmapFactory.decodeResource(res, R.drawable.chara_syokai);
		}else{
			bitmapOrg = BitmapFactory.decodeResource(res, R.drawable.tokuten_manga);
		}
		
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		float newWidth = displayWidth;
		// Works out roughly displayWidth*height/width, which keeps the aspect ratio. The
		// parenthesized part uses integer division. Example: a 640x1200 image on a 480-wide
		// display gives 1200 - 160*1200/640 = 900, a scale of 0.75 on both axes. A narrower
		// 320-wide image gives 1800 instead, so it is scaled up.
		float newHeight = height-(((width-displayWidth)*height/width));
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Filtering is on, so the scaled image is smoothed.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.WHITE);
        LinearLayout linearLayout = new LinearLayout(this);
		ImageView image = new ImageView(this);
		linearLayout.addView(image,new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// The ScrollView gives the resized image vertical scrolling when it is taller than the
		// screen.
		scrollView.addView(linearLayout,new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		image.setImageBitmap(resizedBitmap);
		setContentView(scrollView);
	}

	// 戻るキーで画面を閉じるための処理
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on press so the default handling cannot close the screen early; the
		// close happens on release below.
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
