/*
 * Full-screen screen that downloads a list of images passed in by its caller and reports the
 * outcome as its activity result. onCreate takes the name list from the launching intent, puts it
 * in a map under the same key and starts an ImageDownloadAsyncTask bound to this activity.
 * onResult is the completion step: it reads the task's result map, turns its code into a result
 * for the caller, drops the task and closes the screen.
 */
package jp.co.syritec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.syritec.server.ImageDownloadAsyncTask;

public class Downloader extends Activity {

	/**
	 * Set in onCreate and set to null in onResult, so a second onResult call would find it null.
	 */
	ImageDownloadAsyncTask imgDownloadAsyncTask;
	private ArrayList downloadImgNameList = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.download);
       
        // ★呼び出し元からダウンロード対象の画像名リストを取得する。
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; without any, getExtras returns null and this
        // line throws.
        downloadImgNameList = extras.getParcelableArrayList(GameConst.DOWNLOAD_IMGNAME_LIST);
        
        // ★バックグラウンド処理を生成する。
        imgDownloadAsyncTask = new ImageDownloadAsyncTask(this, this);
        
        // ★バックグラウンド処理実行用パラメータを生成する。
        HashMap<String, ArrayList> inputMap = new HashMap<String, ArrayList>();
        // The input map uses the same key as the intent extra.
        inputMap.put(GameConst.DOWNLOAD_IMGNAME_LIST, downloadImgNameList);
        
        // ★画像をダウンロードする。
        imgDownloadAsyncTask.execute(inputMap);
    }

    // ★ダウンロードタスク実行後、結果を呼び出し元に返して画面を終了する。
    public void onResult() {
    	// ★ダウンロードタスクの実行結果を取得する。
    	setResult(Activity.RESULT_OK);
    	// The result map must hold a String under KEKKA_CODE; if it is missing, kekka is null and
    	// the equals call below throws.
    	HashMap downloadResultMap = imgDownloadAsyncTask.getResultMap();
    	String kekka = (String)downloadResultMap.get(GameConst.KEKKA_CODE);
    	// RESULT_OK is set first and only replaced for NG or OUT_MEMORY, so any other code, such
    	// as KEKKACODE_OK, reports success.
    	if (kekka.equals(GameConst.KEKKACODE_NG)) {
    		setResult(Activity.RESULT_CANCELED);
    	} else if (kekka.equals(GameConst.KEKKACODE_OUT_MEMORY)) {
    		Intent intent = new Intent();
    		// Out of memory also sends its code under ERR_MSG, which lets the caller tell it apart
    		// from a plain NG cancel.
    		intent.putExtra(GameConst.ERR_MSG, GameConst.KEKKACODE_OUT_MEMORY);
    		setResult(Activity.RESULT_CANCELED, intent);
    	}    	
    	
    	// バックグラウンド処理をキャンセル
    	imgDownloadAsyncTask.cancel(true);
    	// バックグラウンド処理を空にする
    	imgDownloadAsyncTask = null;

    	// ★ダウンロード画面を終了する。
    	finish();
    }
}
