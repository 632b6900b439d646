/*
 * Shared constants: font sizes, string keys for intents, result maps and preferences, result and
 * task-mode codes, scenario type codes, server URIs, and character and language identifiers. Code
 * compares against these values with equals; for example, Downloader reads KEKKA_CODE from the
 * download task's result map and checks it against KEKKACODE_NG and KEKKACODE_OUT_MEMORY.
 */
package jp.co.syritec;

public class GameConst {
	//フォントサイズ
	public static final int          L_TEXT_SIZE = 24;
	public static final int          S_TEXT_SIZE = 18;
	
	/**
	 * The four-letter text "null", not Java null; an equals check matches only that string.
	 */
	public static String NULL = "null";
	/**
	 * The key under which a result code is stored in a result map, as Downloader reads it.
	 */
	public static String KEKKA_CODE = "kekkacode";
	public static String TASK_MODE_KEY = "taskmodekey";
	
	//version関連
	public static String GAME_VERSION = "gameversion";
	public static String DEVICESOFT_VERSION = "devicesoftver";
	public static String CHARACTER_HYOUKA = "charahyouka";
	
	public static String END_SHUBETSU = "endshubetsu";
	
	//説明用スチルID
	public static String STILL_ID = "stillid";
	
	//ユーザデータ関連
	public static String SUBSCRIBER_ID = "subscriberId";
	public static String PLAYER_NAME = "player_name";
	public static String SCENARIO_ID = "scenario_id";
	public static String CHAPTER_ID = "chapter_id";
	public static String CHARA_A_POINT = "chara_a_point";
	public static String CHARA_B_POINT = "chara_b_point";
	public static String CHARA_C_POINT = "chara_c_point";
	public static String NEXT_PLAY_DATE = "next_play_date";
	public static String CHARA_A_END = "chara_a_end";
	public static String CHARA_B_END = "chara_b_end";
	public static String CHARA_C_END = "chara_c_end";
	public static String QUESTIONNAIRE_FLG = "questionnaire_flg";
	public static String INSERT_STATE = "insert_state";
	
	
	
	//マップキー　多言語XMLリソース関連用
	public static String SCENARIOXML_MAP = "scenarioxmlmap";
	public static String MESSAGEXML_MAP = "messagexmlmap";
	public static String MESSAGEXML_MAP_EN = "messagexmlmap_en";
	//画像リスト保存用
	public static String IMAGE_LIST = "imgNameList";
	//Event表示用情報設定
	public static String SCENARIOXML_URI = "scenarioxmluri";
	public static String MESSAGEXML_URI = "messagexmluri";

	//ダウンロード画面用
	//ダウンロード画像名情報保存用キー
	public static String DOWNLOAD_IMGNAME_LIST = "download_img_namelist";
	//全ダウンロード画像数
	public static String DOWNLOAD_COUNT = "download_count";
	//SDカード容量確認用メッセージ
	public static String NO_SPACE = "No space left on device";
	/**
	 * Downloader puts the out-of-memory code under this key in the intent it returns when
	 * cancelled.
	 */
	public static String ERR_MSG = "err_msg";
	
	//リザルト各種コード
	public static String KEKKACODE_NG = "result_ng";
	public static String KEKKACODE_OK = "result_ok";
	public static String KEKKACODE_OUT_MEMORY = "out_memory";
	
	//タスク処理コード
	public static String TASK_INIT_MODE = "1";
	public static String TASK_NINSHO_MODE = "2";
	public static String TASK_VERSIONCHECK_MODE = "3";
	public static String TASK_READ_SCENARIO_XML_MODE = "4";
	public static String TASK_DATASAVE_MODE = "5";
	public static String TASK_DOWNLOAD_MODE = "6";
	
	//シナリオ種別
	public static String SCENARIO_PROLOGUE = "0";
	public static String SCENARIO_HONPEN = "1";
	public static String SCENARIO_ENDING = "2";
	
	//各シナリオ終了種別
	public static String EVENT_END = "end";
	public static String CHAPTER_END = "end";
	
	//エンディングシナリオ種別
	public static String ENDING_SCENARIO = "2";
	/**
	 * Ending chapter codes are the strings "1" to "3".
	 */
	public static String ENDING_A_CHAPTER = "1";
	public static String ENDING_B_CHAPTER = "2";
	public static String ENDING_C_CHAPTER = "3";

	//シナリオ取得用RSSURI
	public static String SCENARIO0_RSS_URI = "http://203.0.113.10/studio.example/motemote/scenario/scenario0_cn.xml";
	public static String SCENARIO1_RSS_URI = "http://203.0.113.10/studio.example/motemote/scenario/scenario1_cn.xml";
	public static String SCENARIO2_RSS_URI = "http://203.0.113.10/studio.example/motemote/scenario/scenario2_cn.xml";
	public static String MESSAGE_RSS_URI = "http://203.0.113.10/studio.example/motemote/message/message_cn.xml";
	public static String SCENARIO0_RSS_URI_EN = "http://203.0.113.10/studio.example/motemote/scenario/scenario0_en.xml";
	public static String SCENARIO1_RSS_URI_EN = "http://203.0.113.10/studio.example/motemote/scenario/scenario1_en.xml";
	public static String SCENARIO2_RSS_URI_EN = "http://203.0.113.10/studio.example/motemote/scenario/scenario2_en.xml";
	public static String MESSAGE_RSS_URI_EN = "http://203.0.113.10/studio.example/motemote/message/message_en.xml";
	
	
	//アンケート用URI
	public static String SVR_URI_ENQUETE = "http://203.0.113.10/studio.example/motemote/motemoteEnquete/Questionnaires/add/";
	//ユーザー登録URI
	public static String SVR_URI_USERREGIST = "http://203.0.113.10/studio.example/motemote/DB/userRegist.php";
	//セーブ時用URI
	public static String SVR_URI_DATASAVE = "http://203.0.113.10/studio.example/motemote/DB/dataSaveReal.php";
	//バージョンチェック時用URI
	public static String SVR_URI_VERSIONCHECK = "http://203.0.113.10/studio.example/motemote/DB/versionCheckReal.php";
	//ユーザー認証URI
	public static String SVR_URI_NINSHO = "http://203.0.113.10/studio.example/motemote/DB/ninshoCheckReal.php";
	//画像ダウンロード用URI
	public static String SVR_URI_DOWNLOAD_DIR = "http://203.0.113.10/studio.example/motemote/image/";
	//ダウンロード画像リストURI
	public static String SVR_URI_IMAGE_LIST = "http://downloads.example/motemote/downloadimagelist.txt";

	/**
	 * Uses the market: scheme rather than http.
	 */
	public static String SVR_URI_APP_UPDATE = "market://details?id=jp.co.dual.motemote";
	
	//キャラクターID
	public static String CHARACTERID_A = "A";
	public static String CHARACTERID_B = "B";
	public static String CHARACTERID_C = "C";

	//char_listエレメントキー
	public static String CHARA_A_IMG = "chara_a_image";
	public static String CHARA_B_IMG = "chara_b_image";
	public static String CHARA_C_IMG = "chara_c_image";
	
	/**
	 * Language names stored as plain string values.
	 */
	public static String JAPANESE = "japanese";
	public static String ENGLISH = "english";

	//onSave時に保存するbandleのキー情報
	public static String SAVEBANDLE_KEY_LOADTEXTURE = "loadTexIDMap";

}
