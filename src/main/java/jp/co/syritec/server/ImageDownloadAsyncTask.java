/*
 * Downloads a list of image files from the game server on a background thread, saving each one
 * under its own name in the app's private file storage while a horizontal progress dialog counts
 * the finished files. The caller passes one map whose list under GameConst.DOWNLOAD_IMGNAME_LIST
 * names the files. The same map comes back with a result code under GameConst.KEKKA_CODE and the
 * running count under "progressCnt". onPreExecute shows the dialog, doInBackground fetches the
 * files in list order, and onProgressUpdate moves the bar. onPostExecute stores the map, sets the
 * end flag, closes the dialog and calls the Downloader back.
 */
package jp.co.syritec.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.syritec.Downloader;
import jp.co.syritec.GameConst;
import jp.co.syritec.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Params, progress values and the non-null result are all the same map object that was passed to
 * execute.
 */
public class ImageDownloadAsyncTask extends AsyncTask<HashMap,HashMap,HashMap> {

	/** サーバーからダウンロードした結果を格納するMAP*/
	private HashMap resultMap = new HashMap();
	/** 非同期タスクの成功失敗*/
	private boolean taskResult = false;
	/** 非同期タスクの終了*/
	private boolean taskResultEnd = false;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; onProgressUpdate relies on it
	 * already existing.
	 */
	private ProgressDialog progressDialog = null;
	private Context context;
	/**
	 * Its onResult is called only after resultMap and taskResultEnd are set, so it can read
	 * getResultMap at that point.
	 */
	private Downloader downloader;

	/**
	 * コンストラクタ 
	 * @param context
	 * @param downloader
	 */
	public ImageDownloadAsyncTask(Context context, Downloader downloader) {
		this.context = context;
		this.downloader = downloader;
	}

	
	/**
	 * 非同期ダウンロード処理
	 */
	@Override
	protected HashMap doInBackground(HashMap... dataMap) {
		
		Log.i("ImageDownloadAsyncTask", "doInBackground");

		// Only the first argument is used, and it must hold a non-null name list, because the
		// iterator is taken outside the try block.
		HashMap returnHashMap = dataMap[0];
		ArrayList imgnameList = (ArrayList)returnHashMap.get(GameConst.DOWNLOAD_IMGNAME_LIST);
		
		// 非同期タスクの成功失敗セット
		taskResult = true;
		
		// If the task is already cancelled, nothing is downloaded and null is returned.
		if (!isCancelled()) {
			
            // One client and one request object serve every file; only the URI changes on each
            // pass.
            HttpClient hClient = new DefaultHttpClient();
            HttpGet hGet = new HttpGet();
			int BUFFER_SIZE = 4096;
			// The connection timeout is 15000 ms, that is 15 seconds, set through the generic
			// parameter name.
			hClient.getParams().setParameter("http.connection.timeout", 15000);

			int progressCnt = 0;
			Iterator imgNameListiter = imgnameList.iterator();
			while (imgNameListiter.hasNext()) {
				long resp_msec = 0;
				try {
					resp_msec = System.currentTimeMillis();
					String imgname = (String)imgNameListiter.next();
					// The URL is the server directory prefix with the image name appended, so a
					// name that is not valid in a URI throws and ends the batch with NG.
					URI url = new URI(GameConst.SVR_URI_DOWNLOAD_DIR + imgname);
					hGet.setURI(url);
			    	HttpResponse hResp = hClient.execute(hGet);
            	    int responseCode = hResp.getStatusLine().getStatusCode();
            	    // Any status other than 200 writes no file and ends the batch with NG.
            	    if(responseCode == HttpStatus.SC_OK){
						BufferedInputStream in = new BufferedInputStream(hResp.getEntity().getContent(), BUFFER_SIZE);
						// The file is written under the same name as on the server, in private
						// mode, which replaces any earlier file with that name.
						OutputStream out = context.openFileOutput(imgname, Context.MODE_PRIVATE);
						BufferedOutputStream outbuffer = new BufferedOutputStream(out, BUFFER_SIZE);

						byte[] buf = new byte[BUFFER_SIZE];
						int size;
						// Copies 4096-byte chunks until read returns -1 at the end of the stream.
						while ((size = in.read(buf)) != -1) {
							outbuffer.write(buf, 0, size);
						}
						outbuffer.flush();
					    outbuffer.close();
					    in.close();

            	    } else if(responseCode ==  HttpStatus.SC_NOT_FOUND){
            	    	//ステータスが404の場合、画像がないためエラー
            	    	returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
    					return returnHashMap;
            	     } else if(responseCode ==  HttpStatus.SC_REQUEST_TIMEOUT){
            	    	 // タイムアウトエラー
            	    	 returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
     					 return returnHashMap;
            	     } else {
            	    	 // その他のエラー
            	    	 returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
     					 return returnHashMap;
            	     }
				} catch (Exception e) {
					String err_mess = e.getMessage();
					// An exception whose message equals GameConst.NO_SPACE is reported as
					// KEKKACODE_OUT_MEMORY; any other failure, including a connection timeout
					// thrown by the client, becomes NG.
					if(GameConst.NO_SPACE.equals(err_mess)) {
						// メモリ残量不足
						returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_OUT_MEMORY);
					} else {
						// その他エラー
						returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
					}
                    return returnHashMap;
				}
				
				// The count goes up only after a file is fully written, so after the third file
				// the bar is set to 3; files already saved stay on disk if a later one fails.
				progressCnt++;
				// ダウンロード途中のプログレスの状態を返却します。
				returnHashMap.put("progressCnt", progressCnt);
				publishProgress(returnHashMap);
			}

			// Reached only when every listed file returned 200; an empty list gives OK with no
			// progress update.
			returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_OK);
			return returnHashMap;
		}

		return null;
	}

	/**
	 * タスクのキャンセル
	 */
	@Override
	protected void onCancelled() {
		Log.i("ImageDownloadAsyncTask", "onCancelled");
		super.onCancelled();
	}

	
	/**
	 * 非同期処理開始前 
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Log.i("ImageDownloadAsyncTask", "onPreExecute");
		// 画面にダウンロードプログレス表示
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(R.string.download));
		progressDialog.setMessage(context.getString(R.string.download_notes));
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 前の画面でダウンロードするファイル件数を取得します。取れなかった場合は初期値152をセット
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The maximum is taken from the preference GameConst.DOWNLOAD_COUNT, or 152 when it is
		// unset; it is not checked against the list size, so the bar need not end full.
		int count = preferences.getInt(GameConst.DOWNLOAD_COUNT, 152);
		progressDialog.setMax(count);
		progressDialog.incrementProgressBy(0);
		// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	
	/**
	 * 非同期処理の途中経過
	 */
	@Override
	protected void onProgressUpdate(HashMap... result) {
		super.onProgressUpdate(result);

		Log.i("ImageDownloadAsyncTask", "onProgressUpdate");
		// プログレスの進捗状態を加算します。
		Object progressCnt =  result[0].get("progressCnt");
		// progressCnt is stored as an Integer, so toString followed by parseInt gives back the
		// count.
		progressDialog.setProgress(Integer.parseInt(progressCnt.toString()));
		return;
	}

	
	/**
	 * 非同期処理終了後
	 */
	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);

		Log.i("ImageDownloadAsyncTask", "onPostExecute");
		this.resultMap = result;
		this.taskResultEnd = true;
		// ダウンロードプログレス非表示
		progressDialog.dismiss();
        // 画面処理
        downloader.onResult();
	}

	/**
	 * Returns the free space on the data partition in bytes, as block size times available blocks;
	 * for example, 4096-byte blocks with 1000 free give 4096000. Returns -1 when no data directory
	 * is reported.
	 */
	private long getInternalMemoryAvailableSize() {
	     long size = -1;
	     File internalMemPath = Environment.getDataDirectory();
	     if (internalMemPath != null) {
	          StatFs stat = new StatFs(internalMemPath.getPath());
	          long blockSize = stat.getBlockSize();     // ブロックサイズ
	          long availableBlocks = stat.getAvailableBlocks();   // 空きブロック数
	          size = (blockSize*availableBlocks);
	     }
	     return size;
	}

	public HashMap getResultMap() {
		return resultMap;
	}

	public void setResultMap(HashMap resultMap) {
		this.resultMap = resultMap;
	}

	public boolean isTaskResult() {
		return taskResult;
	}

	public void setTaskResult(boolean taskResult) {
		this.taskResult = taskResult;
	}

	/**
	 * True only after onPostExecute has run; isTaskResult becomes true as soon as doInBackground
	 * starts and does not reflect the result code.
	 */
	public boolean isTaskResultEnd() {
		return taskResultEnd;
	}

	public void setTaskResultEnd(boolean taskResultEnd) {
		this.taskResultEnd = taskResultEnd;
	}
	
}
