/*
 * Runs one server or file job off the UI thread, chosen by the TASK_MODE_KEY string in the map
 * passed to execute. The job types are an init no-op, login with save-data fetch, version check,
 * download preparation, scenario XML load and progress save. doInBackground routes the network
 * modes to ServerAccessObject and the XML modes to MessageXMLReader and ScenarioXMLReader. The
 * result map travels to onPostExecute, which stores it and raises taskResultEnd. A caller polls
 * isTaskResultEnd and then reads getResultMap, checking KEKKA_CODE for success.
 */
package jp.co.syritec.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.syritec.GameConst;

/**
 * Parameter, progress and result types are all raw HashMap; only the first map given to execute is
 * read.
 */
public class ServerAccessAsyncTask extends AsyncTask<HashMap, HashMap,HashMap>{

    /** 結果HashMap */
    private HashMap resultMap = new HashMap();
    /**タスク実行結果*/
    private boolean taskResult = false;
    /**タスク完了状態*/
    private boolean taskResultEnd = false;

    /**
     * Names from the list file that have no local file yet; rebuilt by createImageList and
     * returned in download mode under DOWNLOAD_IMGNAME_LIST.
     */
    private ArrayList downloadImgNameList = null;
    /**
     * Every name read from the list file, in file order, duplicates included; returned under
     * IMAGE_LIST.
     */
    private ArrayList imgNameList = null;


    /**コンテキスト*/
    Context context;

	/**
	 * The context reaches app-private files and default shared preferences, and is passed to each
	 * MessageXMLReader.
	 */
	public ServerAccessAsyncTask(Context context) {
	    this.context = context;
	}

	@Override
	protected HashMap doInBackground(HashMap... dataMap) {
        Log.i( "ServerAccessAsyncTask" , "doInBackground" );

        // INIT, DOWNLOAD and SCENARIO modes add keys to this input map, so the caller's keys come
        // back too. The three server-call modes replace it with a fresh map holding only what
        // ServerAccessObject returns. A mode matching no branch returns the input unchanged, with
        // no KEKKA_CODE.
        HashMap returnHashMap = dataMap[0];
        String taskMode = (String)returnHashMap.get(GameConst.TASK_MODE_KEY);

        // Set true on every run before the branch is chosen, so success has to be read from
        // KEKKA_CODE instead.
        taskResult = true;
        // Cancellation is checked once, before any work; a cancel during a network call does not
        // interrupt it here.
        if (isCancelled()) {
            //キャンセルされた場合
            returnHashMap = null;
        }
        else if (GameConst.TASK_INIT_MODE.equals(taskMode)) {
            //正常終了
            returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_OK);
        }
        else if (GameConst.TASK_NINSHO_MODE.equals(taskMode)) {
            //セーブデータを読み込む


            //加入者ID取得
            String subscriberId = (String)returnHashMap.get(GameConst.SUBSCRIBER_ID);

            ServerAccessObject sao = new ServerAccessObject();
            returnHashMap = sao.getNinshoCheckSaveData(subscriberId);

        }
        else if (GameConst.TASK_VERSIONCHECK_MODE.equals(taskMode)) {
            //バージョンチェック

            //現在のバージョンを取得
            String gameversion = (String)returnHashMap.get(GameConst.GAME_VERSION);

            ServerAccessObject sao = new ServerAccessObject();
            returnHashMap = sao.versionCheck(gameversion);

        }
        else if (GameConst.TASK_DOWNLOAD_MODE.equals(taskMode)) {

            // OK is written only after all three steps, so an NG put by any step stays. Example:
            // list read fine, Japanese feed OK, English feed NG gives KEKKA_CODE NG, while both
            // lists and the Japanese map are still in the result.
            boolean kekka_ok_flg = true;

            //ダウンロード対象ファイル数を算出
            try{
                // Any exception from fetching or reading the list ends up in the catch below; the
                // message feeds are still read afterward.
                this.createImageList();
                returnHashMap.put(GameConst.IMAGE_LIST, imgNameList);
                returnHashMap.put(GameConst.DOWNLOAD_IMGNAME_LIST, downloadImgNameList);
            }catch(Exception e){
                returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
                kekka_ok_flg = false;
            }

            //メッセージXMLを読み込む（日本語と英語）
            String[][] messageFeeds = {{GameConst.MESSAGE_RSS_URI, GameConst.MESSAGEXML_MAP},
                    {GameConst.MESSAGE_RSS_URI_EN, GameConst.MESSAGEXML_MAP_EN}};
            // Each feed gets its own reader; a feed's map is stored under its key only when that
            // map's own code is OK.
            for (String[] messageFeed : messageFeeds) {
                MessageXMLReader messageXMLReader = new MessageXMLReader(context);
                messageXMLReader.run(messageFeed[0]);
                HashMap messageMap = messageXMLReader.getMessageMap();
                if (messageMap.get(GameConst.KEKKA_CODE) != null &&
                        ((String)messageMap.get(GameConst.KEKKA_CODE)).equals(GameConst.KEKKACODE_OK)){
                    returnHashMap.put(messageFeed[1],messageMap);
                }else{
                    returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
                    kekka_ok_flg = false;
                }
            }

            if(kekka_ok_flg){
                returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_OK);
            }

        }
        else if (GameConst.TASK_READ_SCENARIO_XML_MODE.equals(taskMode)) {
            //シナリオXMLを読み込む


            //シナリオXMLのURI取得
            String uri = (String)returnHashMap.get(GameConst.SCENARIOXML_URI);

            ScenarioXMLReader scenarioXMLReader = new ScenarioXMLReader();
            scenarioXMLReader.run(uri);
            HashMap scenarioMap = scenarioXMLReader.getScenarioMap();
            // The reader's own KEKKA_CODE decides; an absent code counts as NG.
            if (scenarioMap.get(GameConst.KEKKA_CODE) != null &&
                    ((String)scenarioMap.get(GameConst.KEKKA_CODE)).equals(GameConst.KEKKACODE_OK)){
                returnHashMap.put(GameConst.SCENARIOXML_MAP,scenarioMap);
                returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_OK);
            }else{
                returnHashMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
            }

        }
        else if (GameConst.TASK_DATASAVE_MODE.equals(taskMode)) {
            //データを保存する


            String insert_state = (String)returnHashMap.get(GameConst.INSERT_STATE);
            ServerAccessObject sao = new ServerAccessObject();

            //加入者ID取得
            String userId = (String)returnHashMap.get(GameConst.SUBSCRIBER_ID);

            // "1" selects new-user registration with the player name; any other value saves
            // progress.
            if(insert_state.equals("1")){
                //プレーヤー名
                String playerName = (String)returnHashMap.get(GameConst.PLAYER_NAME);
                returnHashMap = sao.userInsert(userId,playerName);
            }else{
                //シナリオID
                String scenarioId = (String)returnHashMap.get(GameConst.SCENARIO_ID);
                //チャプターID
                String chapterId = (String)returnHashMap.get(GameConst.CHAPTER_ID);
                //キャラクタAポイント
                String charaAPoint = (String)returnHashMap.get(GameConst.CHARA_A_POINT);
                //キャラクタBポイント
                String charaBPoint = (String)returnHashMap.get(GameConst.CHARA_B_POINT);
                //キャラクタCポイント
                String charaCPoint = (String)returnHashMap.get(GameConst.CHARA_C_POINT);
                //キャラクタAエンディングポイント
                String charaAEnd = (String)returnHashMap.get(GameConst.CHARA_A_END);
                //キャラクタBエンディングポイント
                String charaBEnd = (String)returnHashMap.get(GameConst.CHARA_B_END);
                //キャラクタCエンディングポイント
                String charaCEnd = (String)returnHashMap.get(GameConst.CHARA_C_END);

                // Values are forwarded as taken from the map, without conversion; absent keys give
                // null arguments.
                returnHashMap = sao.dataSave(userId, scenarioId, chapterId,
                        charaAPoint, charaBPoint, charaCPoint, charaAEnd, charaBEnd, charaCEnd);
            }

        }

        // Null only after cancellation, and Android then calls onCancelled instead of
        // onPostExecute, so taskResultEnd stays false.
        return returnHashMap;
	}

    @Override
    protected void onCancelled() {
        Log.i( "ServerAccessAsyncTask" , "onCancelled" );
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(HashMap result) {
        Log.i( "ServerAccessAsyncTask" , "onPostExecute" );

        // Runs on the UI thread; the map is stored before the end flag is raised, so a poller that
        // sees the flag reads this run's map.
        this.resultMap = result;
        this.taskResultEnd = true;

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        Log.i( "ServerAccessAsyncTask" , "onPreExecute" );
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(HashMap... result) {
        Log.i( "ServerAccessAsyncTask" , "onProgressUpdate" );
        super.onProgressUpdate(result);
    }

    /** サーバー上のファイルリストを作成する */
    private void createImageList() throws Exception {

        //サーバ上の画像リストファイルを取得
        URL url = new URL(GameConst.SVR_URI_IMAGE_LIST);
        // Saves the server's image list file to app-private storage, then reads it line by line
        // into imgNameList and downloadImgNameList and stores the missing-file count in
        // preferences.
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        http.setRequestMethod("GET");
        http.connect();
        int BUFFER_SIZE = 4096;
        int response = http.getResponseCode();
        // Only a 200 response overwrites downloadimagelist.txt. Otherwise the copy from an earlier
        // run is read below; if none exists, openFileInput throws FileNotFoundException, which the
        // download branch turns into NG.
        if(response == HttpURLConnection.HTTP_OK){
            BufferedInputStream in = new BufferedInputStream(http.getInputStream(), BUFFER_SIZE);
            OutputStream out = context.openFileOutput("downloadimagelist.txt", Context.MODE_PRIVATE);
            BufferedOutputStream outbuffer = new BufferedOutputStream(out, BUFFER_SIZE);
            byte[] buf = new byte[BUFFER_SIZE];
            // Copies 4096-byte chunks until read returns -1, writing only size bytes each time
            // because a read may fill the buffer partly.
            while(true){
                int size = in.read(buf);
                if(size == -1){
                    break;
                }else{
                    outbuffer.write(buf, 0, size);
                }
            }
            outbuffer.flush();
            outbuffer.close();
            in.close();
        }

        //画像リストファイルに記載された画像名をArrayListに格納
        InputStream stream = context.openFileInput("downloadimagelist.txt");

        // Both lists are rebuilt on each call, so names from an earlier run do not carry over.
        imgNameList = new ArrayList();
        downloadImgNameList = new ArrayList();
        int fileCount = 0;

        //UTF-8からUnicodeへの変換を行いつつ読み込む
        BufferedReader in = new BufferedReader(new InputStreamReader(stream,"UTF-8"));

        for(;;){
            String readString = in.readLine();
            if(readString == null){
                break;
            }
            // Each line, blank ones included, is taken as one file name in the app's files
            // directory.
            imgNameList.add(readString);
            //ローカルに存在しないファイルのみダウンロード対象とする
            if(!context.getFileStreamPath(readString).exists()){
                // Example: five names listed, two already on the device, gives imgNameList 5
                // entries, downloadImgNameList 3 and fileCount 3.
                downloadImgNameList.add(readString);
                fileCount = fileCount + 1;
            }
        }
        //ダウンロード対象ファイル数をSharedPreferenceに設定
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // commit writes synchronously, so the count is stored before this method returns.
        editor.putInt(GameConst.DOWNLOAD_COUNT, fileCount);
        editor.commit();

        stream.close();
    }


    /**
     * @return resultMap
     */
    public HashMap getResultMap() {
        // Until onPostExecute runs, this is the empty map created with the task.
        return resultMap;
    }

    /**
     * @param resultMap セットする resultMap
     */
    public void setResultMap(HashMap resultMap) {
        this.resultMap = resultMap;
    }

    /**
     * @return taskResult
     */
    public boolean isTaskResult() {
        return taskResult;
    }

    /**
     * @param taskResult セットする taskResult
     */
    public void setTaskResult(boolean taskResult) {
        this.taskResult = taskResult;
    }

    /**
     * @return taskResultEnd
     */
    public boolean isTaskResultEnd() {
        return taskResultEnd;
    }

    /**
     * @param taskResultEnd セットする taskResultEnd
     */
    public void setTaskResultEnd(boolean taskResultEnd) {
        this.taskResultEnd = taskResultEnd;
    }

}
