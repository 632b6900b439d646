/*
 * Posts form parameters to fixed server endpoints and turns each JSON-array reply into a HashMap
 * keyed by GameConst names. The public methods each build a parameter list, send it through
 * sendMessage, parse the reply and copy the result code. On an OK code, versionCheck and
 * getNinshoCheckSaveData also copy their extra fields. A failure in sending or parsing leaves
 * KEKKA_CODE as NG rather than throwing. The class keeps no state, so each call stands alone.
 */
package jp.co.syritec.server;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.syritec.GameConst;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  サーバーアクセスオブジェクト
 *
 */
public class ServerAccessObject {

  //----------------------------------
  //サーバーアクセス処理
  //----------------------------------
  /*
   * HTTP送信処理です
   * パラメータをPOST送信し、
   * レスポンスの本文を文字列として返します。
   */
  private String sendMessage(String serverUri, List<NameValuePair> params) throws ClientProtocolException, IOException {

     // A new DefaultHttpClient is made per request. The status code is not examined: whatever body
     // comes back is returned and judged by the caller's JSON parsing.
     HttpClient httpclient = new DefaultHttpClient();
     //HTTP POST送信
     HttpPost httppost = new HttpPost(serverUri);
     // Parameters are form-encoded as UTF-8, and the reply is decoded as UTF-8 below.
     httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
     HttpResponse response = httpclient.execute(httppost);
     //レスポースを受け取る
     HttpEntity entity = response.getEntity();
     InputStream is = entity.getContent();

     // readLine drops line terminators and each line gets "\n" back, so CRLF turns into LF and a
     // non-empty body ends with a newline; JSON parsing ignores this whitespace.
     BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),8);
     StringBuilder sb = new StringBuilder();

     String line = null;
     while ((line = reader.readLine()) != null) {
       sb.append(line + "\n");
     }
     is.close();

     return sb.toString();

  }


   /**
    * メインサーバーにユーザーの新規登録を行う。
    * @param userId 加入者ID
    * @param playerName プレーヤー名
    * @return HashMap
    *          結果コードのHashMap
    */
   public HashMap userInsert(String userId, String playerName){

      // Stays null only if sendMessage throws, and that path returns early.
      String result = null;
      HashMap rtnMap = new HashMap();
        try{
          List<NameValuePair> params = new ArrayList<NameValuePair>();
          //加入者ID
          params.add(new BasicNameValuePair(GameConst.SUBSCRIBER_ID, userId));
          //プレーヤー名
          params.add(new BasicNameValuePair(GameConst.PLAYER_NAME, playerName));

          // Any failure while encoding or sending, such as no network, returns a map holding only
          // NG.
          result = sendMessage(GameConst.SVR_URI_USERREGIST, params);

        }
        catch(Exception e){
          e.getStackTrace();
          Log.e("log_tag", "Error converting result " + e.toString());
          rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
          return rtnMap;
        }

        //受け取りJSONチェック
        try{

           // The reply must be a JSON array of objects. Each element's code overwrites the
           // previous one, so the last element decides: elements NG then OK give OK. An empty
           // array "[]" gives a map with no KEKKA_CODE at all.
           JSONArray jArray = new JSONArray(result);

           // レスポンスを分解する
           for(int i = 0; i < jArray.length(); i++) {
              JSONObject json_data = jArray.getJSONObject(i);

              //結果コード
              String kekkacode = json_data.getString(GameConst.KEKKA_CODE);
              rtnMap.put(GameConst.KEKKA_CODE, kekkacode);

           }

        }catch(JSONException e){
            // Malformed JSON, a non-object element and a missing code key all end here.
            Log.e("log_tag", "Error parsing data " + e.toString());
            rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }

        return rtnMap;
 }

   /**
    * メインサーバーにプレイデータを保存する。
    * @param userId 加入者ID
    * @return HashMap
    *          結果コードのHashMap
    */
   public HashMap dataSave(String userId, String scenarioId, String chapterId, String charaAPoint, String charaBPoint, String charaCPoint, String charaAEnd, String charaBEnd, String charaCEnd){

      // dataSave posts nine values under the same GameConst keys the task read them from.
      String result = null;
      HashMap rtnMap = new HashMap();
        try{
          List<NameValuePair> params = new ArrayList<NameValuePair>();

          //加入者ID
          params.add(new BasicNameValuePair(GameConst.SUBSCRIBER_ID, userId));
          //シナリオID
          params.add(new BasicNameValuePair(GameConst.SCENARIO_ID, scenarioId));
          //チャプターID
          params.add(new BasicNameValuePair(GameConst.CHAPTER_ID, chapterId));
          //キャラクタAポイント
          params.add(new BasicNameValuePair(GameConst.CHARA_A_POINT, charaAPoint));
          //キャラクタBポイント
          params.add(new BasicNameValuePair(GameConst.CHARA_B_POINT, charaBPoint));
          //キャラクタCポイント
          params.add(new BasicNameValuePair(GameConst.CHARA_C_POINT, charaCPoint));
          //キャラクタAエンディング
          params.add(new BasicNameValuePair(GameConst.CHARA_A_END, charaAEnd));
          //キャラクタBエンディング
          params.add(new BasicNameValuePair(GameConst.CHARA_B_END, charaBEnd));
          //キャラクタCエンディング
          params.add(new BasicNameValuePair(GameConst.CHARA_C_END, charaCEnd));

          // Failure to send returns a map holding only NG, as in userInsert.
          result = sendMessage(GameConst.SVR_URI_DATASAVE, params);
        }
        catch(Exception e){
          e.getStackTrace();
          Log.e("log_tag", "Error converting result " + e.toString());
          rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
          return rtnMap;
        }

        //受け取りJSONチェック
        try{

           JSONArray jArray = new JSONArray(result);

           // レスポンスを分解する
           for(int i = 0; i < jArray.length(); i++) {
              JSONObject json_data = jArray.getJSONObject(i);

              //結果コード
              String kekkacode = json_data.getString(GameConst.KEKKA_CODE);
              rtnMap.put(GameConst.KEKKA_CODE, kekkacode);

           }

        }catch(JSONException e){
            Log.e("log_tag", "Error parsing data " + e.toString());
            rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }catch(Exception e){
            e.getStackTrace();
            Log.e("log_tag", "Error converting result " + e.toString());
            rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }


        return rtnMap;
 }

   /**
    * メインサーバーでゲームバージョンのチェックを行う。
    * @param nowVersion 現在のバージョン
    * @return HashMap
    *          結果コードとゲームバージョンのHashMap
    */
   public HashMap versionCheck(String nowVersion){

      String result = null;
      HashMap rtnMap = new HashMap();
        try{
          List<NameValuePair> params = new ArrayList<NameValuePair>();
          params.add(new BasicNameValuePair(GameConst.GAME_VERSION, nowVersion));

          // Sends the client's current version; the server's answer is the only input to the
          // result.
          result = sendMessage(GameConst.SVR_URI_VERSIONCHECK, params);

        }
        catch(Exception e){
          e.getStackTrace();
          Log.e("log_tag", "Error converting result " + e.toString());
          rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
          return rtnMap;
        }

        //受け取りJSONチェック
        try{

           JSONArray jArray = new JSONArray(result);

           // レスポンスを分解する
           for(int i = 0; i < jArray.length(); i++) {
              JSONObject json_data = jArray.getJSONObject(i);

              //結果コード
              String kekkacode = json_data.getString(GameConst.KEKKA_CODE);
              rtnMap.put(GameConst.KEKKA_CODE, kekkacode);

              // The version is read only from an element that reports OK. If that element lacks
              // the version key, getString throws and the code already put as OK is overwritten
              // with NG.
              if(kekkacode != null && GameConst.KEKKACODE_OK.equals(kekkacode)){
                  //ゲームバージョン
                  rtnMap.put(GameConst.GAME_VERSION, json_data.getString(GameConst.GAME_VERSION));
              }
           }

        }catch(JSONException e){
            Log.e("log_tag", "Error parsing data " + e.toString());
            rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }catch(Exception e){
            e.getStackTrace();
            Log.e("log_tag", "Error converting result " + e.toString());
            rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }

        return rtnMap;
 }

   /**
    * メインサーバーで認証を行い、セーブデータを取得する。
    * @param subscriberId 加入者ID
    * @return HashMap
    *          結果コードとセーブデータのHashMap
    */
   public HashMap getNinshoCheckSaveData(String subscriberId){

      String result = null;
      HashMap rtnMap = new HashMap();
        try{
          List<NameValuePair> params = new ArrayList<NameValuePair>();
          //加入者ID
          params.add(new BasicNameValuePair(GameConst.SUBSCRIBER_ID, subscriberId));

          // This method's send-failure catch only logs, then returns a map holding only NG.
          result = sendMessage(GameConst.SVR_URI_NINSHO, params);
        }
        catch(Exception e){
          Log.e("log_tag", "Error converting result " + e.toString());
          rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
          return rtnMap;
        }

        //受け取りJSONチェック
        try{

           JSONArray jArray = new JSONArray(result);

           // レスポンスを分解する
           for(int i = 0; i < jArray.length(); i++) {
              JSONObject json_data = jArray.getJSONObject(i);

              //結果コード
              String kekkacode = json_data.getString(GameConst.KEKKA_CODE);
              rtnMap.put(GameConst.KEKKA_CODE, kekkacode);

              // Eleven fields are copied in order. If one is missing, getString throws; fields
              // copied before it stay in the map but the code becomes NG, so callers must check
              // the code before using any field.
              if(kekkacode != null && GameConst.KEKKACODE_OK.equals(kekkacode)){
                  //プレーヤー名
                  rtnMap.put(GameConst.PLAYER_NAME, json_data.getString(GameConst.PLAYER_NAME));
                  //シナリオID
                  rtnMap.put(GameConst.SCENARIO_ID, json_data.getString(GameConst.SCENARIO_ID));
                  //チャプターID
                  rtnMap.put(GameConst.CHAPTER_ID, json_data.getString(GameConst.CHAPTER_ID));
                  //キャラクタAポイント
                  rtnMap.put(GameConst.CHARA_A_POINT, json_data.getString(GameConst.CHARA_A_POINT));
                  //キャラクタBポイント
                  rtnMap.put(GameConst.CHARA_B_POINT, json_data.getString(GameConst.CHARA_B_POINT));
                  //キャラクタCポイント
                  rtnMap.put(GameConst.CHARA_C_POINT, json_data.getString(GameConst.CHARA_C_POINT));
                  //次回プレー
                  rtnMap.put(GameConst.NEXT_PLAY_DATE, json_data.getString(GameConst.NEXT_PLAY_DATE));
                  //キャラクタAエンディングポイント
                  rtnMap.put(GameConst.CHARA_A_END, json_data.getString(GameConst.CHARA_A_END));
                  //キャラクタBエンディングポイント
                  rtnMap.put(GameConst.CHARA_B_END, json_data.getString(GameConst.CHARA_B_END));
                  //キャラクタCエンディングポイント
                  rtnMap.put(GameConst.CHARA_C_END, json_data.getString(GameConst.CHARA_C_END));
                  //アンケートフラグ
                  rtnMap.put(GameConst.QUESTIONNAIRE_FLG, json_data.getString(GameConst.QUESTIONNAIRE_FLG));
              }


           }

        }catch(JSONException e){
            Log.e("log_tag", "Error parsing data " + e.toString());
            rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }catch(Exception e){
            e.getStackTrace();
            Log.e("log_tag", "Error converting result " + e.toString());
            rtnMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }

        // Holds KEKKA_CODE in every case except an empty reply array.
        return rtnMap;
 }

}
