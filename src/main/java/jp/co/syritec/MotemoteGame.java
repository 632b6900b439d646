/*
 * Runs a story game with branching choices as a frame loop: update() advances a state machine held
 * in gameState and lays out the actors, and draw(GL10) renders whatever the current state shows.
 * Startup goes through INIT, NETWORK_CHECK, VERSION_CHECK, DOWNLOAD_CHECK, NINSHO and TITLE to
 * MENU_SELECT. The story path is READ_SCENARIO, PLAYING, then CHAP_END or SAVE, and a successful
 * SAVE returns to NINSHO; failures land in ERROR. Each server step runs a ServerAccessAsyncTask
 * and polls it once per frame until isTaskResultEnd. Touch, key, dialog and activity-result
 * callbacks mostly set flags and states (fadeOutMode, updateflg, gameEndFlg,
 * initializeTitleRtnFlg) that the next update or draw acts on. All of them share user,
 * scenarioEventInfo, chapterMap and the texture cache.
 */
package jp.co.syritec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.actor.CharacterActor;
import jp.co.syritec.actor.GlMessageViewActor;
import jp.co.syritec.actor.HaikeiViewActor;
import jp.co.syritec.actor.MessageBoxActor;
import jp.co.syritec.actor.NameBoxActor;
import jp.co.syritec.actor.OptionButtonActor;
import jp.co.syritec.actor.OptionViewActor;
import jp.co.syritec.actor.RirekiViewActor;
import jp.co.syritec.actor.SelectButtonGroupActor;
import jp.co.syritec.server.ServerAccessAsyncTask;
import jp.co.syritec.texture.TextureLoader;
import jp.co.syritec.web.RsBrowserActivity;

/**
 * Keeps all game state in instance fields, so update, draw and the input handlers, which are
 * separate calls, can pass work to each other through flags rather than calling each other.
 */
public class MotemoteGame extends GameBase {
	
	//フェードインフェードアウトフレーム数
	private static final int FADE_IN_FRAME_COUNT_TITLE_LOGO = 20;
	/**
	 * FADE_IN_FRAME_COUNT_TITLE_LOGO, declared just above, is also the base for the slow
	 * still-image fade-in in drawPlaying, where it is scaled by 3.5 to 70.
	 */
	private static final int FADE_OUT_FRAME_COUNT_TITLE_LOGO = 14;
	private static final int FADE_OUT_FRAME_COUNT = 8;
    //FPS
    public static final float FPS_NUM = 9.0f;
    /**
     * FPS_NUM is passed to the GameBase constructor. For scale, 1000 ms divided by 9 is about 111
     * ms and divided by 18 is about 55.6 ms, close to the two frame times glFadeOut switches
     * between.
     */
    private static final float FPS_NUM_FADE_OUT = 18.0f;

    /** テストステート */
    private static final int GAMESTATE_TEST                          = -1;
    /** ゲーム初期化ステート */
    private static final int GAMESTATE_INIT                          = 0;
    /** ネットワークチェックステート */
    private static final int GAMESTATE_NETWORK_CHECK                 = 1;
    /** セーブステート */
    private static final int GAMESTATE_SAVE                          = 2;
    /** エラーステート */
    private static final int GAMESTATE_ERROR                         = 3;
    /** バージョンチェックステート */
    private static final int GAMESTATE_VERSION_CHECK                 = 4;
    /** ダウンロードチェックステート */
    private static final int GAMESTATE_DOWNLOAD_CHECK                = 5;
    /** タイトルロゴステート */
    private static final int GAMESTATE_TITLE_LOGO                    = 6;
    /** タイトルステート */
    private static final int GAMESTATE_TITLE                         = 7;
    /** 認証ステート */
    private static final int GAMESTATE_NINSHO                        = 8;
    /** 認証NGメッセージステート */
    private static final int GAMESTATE_NINSHO_NG_MSG                 = 9;
    /** メニュー選択ステート */
    private static final int GAMESTATE_MENU_SELECT                   = 10;
    /** シナリオ読み込みステート */
    private static final int GAMESTATE_READ_SCENARIO                 = 11;
    /** プレイ中ステート */
    private static final int GAMESTATE_PLAYING                       = 12;
    /** プレイ制限中ステート */
    private static final int GAMESTATE_TIMELIMIT_MSG                 = 13;
    /** チャプター終了ステート */
    private static final int GAMESTATE_CHAP_END                      = 14;
    
	/**
	 * State seen at the end of the previous update. update compares it with gameState to detect a
	 * change, then resets actor fades, the fade-out alpha, the texture cache and the message view.
	 * initializeTitleRtn sets it to GAMESTATE_INIT, so that reset runs whenever gameState is
	 * anything else.
	 */
	private int preGameState;
	/**
	 * Current state, written only through changeGameState, which has no side effects; entering a
	 * state does nothing more until the next update notices the difference.
	 */
	private int gameState;
	
    /**
     * Sent to the server as INSERT_STATE on save. It is set to 1 after the player has entered a
     * name in the NINSHO_NG_MSG state, and initializeTitleRtn puts it back to 0.
     */
    private int player_insert_state =0;
    /**
     * Set when authentication fails so that draw starts the PlayerRegist screen (request 400)
     * once; draw clears it right after starting the activity.
     */
    private boolean player_intent_flg = false;
    
	/**
	 * The actors are created at (0,0) by createActorObject and recreated by initializeTitleRtn;
	 * update sets their positions and sizes again every frame from the GL surface size.
	 */
	private HaikeiViewActor haikeiViewActor;
	/**
	 * Drawn first in every frame with the black texture and sized from the display dimensions
	 * rather than the surface, so it fills the whole screen behind haikeiViewActor.
	 */
	private HaikeiViewActor zengamenHaikeiViewActor;
	private CharacterActor characterActor;
	private MessageBoxActor messageBoxActor;
	private GlMessageViewActor glMessageViewActor;
	private NameBoxActor nameBoxActor;
	private SelectButtonGroupActor selectButtonGroupActor;
	private OptionButtonActor optionButtonActor;
	private OptionViewActor optionViewActor;
	private RirekiViewActor rirekiViewActor;
	
	/**
	 * Texture cache from image name to GL texture id, filled by getTexID. It is cleared on every
	 * state change and in onResume, so the next getTexID call for a name loads that image again.
	 */
	HashMap loadTextureMap = new HashMap();
	/**
	 * Events of the chapter being played, cloned out of the scenario map in READ_SCENARIO;
	 * updateScenarioParameter is given this map together with an event id.
	 */
	HashMap chapterMap = new HashMap();
	
	/**
	 * One task per server step. Each field starts non-null so the step's start guard can pass.
	 * Once its result has been read it is cancelled and set to null, and initializeTitleRtn
	 * recreates all of them for the next pass through the steps.
	 */
	ServerAccessAsyncTask initTask;
	ServerAccessAsyncTask readScenarioTask;
	ServerAccessAsyncTask ninshoTask;
	ServerAccessAsyncTask versionCheckTask;
	ServerAccessAsyncTask dataSaveTask;
	ServerAccessAsyncTask downloadCheckTask;
	
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
	
	//ユーザ情報
	UserInfo user = new UserInfo(this);
	
    //バージョン取得
    private String gameVersion;
    
	//アラートダイアログ
	AlertDialog dialog = null;
	
	//フェードアウト用アルファ値
	private float fdOutAlphaNum =0.0f;

	//色々初期化フラグ
	private boolean initializeTitleRtnFlg = false;
	
	//ゲーム終了フラグ
	private boolean gameEndFlg = false;
	
	//フェードアウトモードフラグ
	private boolean fadeOutMode = false;
	
	/**
	 * downloadImgNameList comes from the download check and is handed to the Downloader activity.
	 * imgNameList holds .png file names; getTexID passes resource id 0 for any name found in it.
	 */
	private ArrayList downloadImgNameList = null;
	private ArrayList imgNameList = null;
	/**
	 * Set by update when the download check reports images to fetch; draw reads it, clears it and
	 * starts Downloader once.
	 */
	private boolean downloadFlg = false;
	
	//アプリアップデートフラグ
	private boolean app_update_flg = false;
	
    /**
     * The two language labels; createInfoDialog declares its own local items array for its menu.
     */
    final CharSequence[] items = {GameConst.JAPANESE, GameConst.ENGLISH };
	
	/**
	 * Actors are created here, before onCreate, so the first update and draw find them non-null.
	 */
	public MotemoteGame(){
		
        super(FPS_NUM, false);
        
        createActorObject();
	}

    /**
     * Puts the game in INIT, reads the app version, stores the subscriber id in user, creates the
     * six tasks and a first empty dialog. The first update then starts the init task.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        changeGameState(GAMESTATE_INIT);
        
        //バージョン取得
        gameVersion = getString(R.string.app_ver);
        
        //ユーザID取得
        TelephonyManager mTelephonyMgr =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // This id becomes the user id that NINSHO and SAVE send to the server and that the
        // questionnaire browser receives as SUBSCRIBER_ID.
        String subscriberId = mTelephonyMgr.getSubscriberId();

        initTask = new ServerAccessAsyncTask(this);
        readScenarioTask = new ServerAccessAsyncTask(this);
        ninshoTask = new ServerAccessAsyncTask(this);
        versionCheckTask = new ServerAccessAsyncTask(this);
        dataSaveTask = new ServerAccessAsyncTask(this);
        downloadCheckTask = new ServerAccessAsyncTask(this);
        
        
        
        // ユーザ情報
        user.setUserId(subscriberId);
        
        // アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An empty dialog, so touchUp can call dialog.isShowing() before any real dialog has been
        // built.
        dialog = builder.create();
        
    }

	/**
	 * Paints black over the full display, then does one of two things. If initializeTitleRtnFlg is
	 * set, it runs the queued title-return reset and draws no state this frame. Otherwise it draws
	 * the current state through separate ifs in sequence, so a state changed by an earlier block
	 * is drawn by a later block in the same frame.
	 */
	@Override
	protected void draw(GL10 gl) {
		
        zengamenHaikeiViewActor.draw(gl, getTexID(gl, "black"));
		
		//色々初期化
		if (initializeTitleRtnFlg) {
			initializeTitleRtn();
		} else {
			// The network, version, download, authentication and scenario-read states each draw
			// the black image with one status line in the second message slot and blank the first
			// and third slots.
			if( gameState == GAMESTATE_NETWORK_CHECK) {
				haikeiViewActor.draw(gl, getTexID(gl, "black"));
		        haikeiViewActor.setMessage1("");
		        haikeiViewActor.setMessage2(getString(R.string.network_check));
		        haikeiViewActor.setMessage3("");
		        haikeiViewActor.drawMessage(gl);
	        } 
			// ダウンロード画面呼び出し
			if(downloadFlg) {
				// Downloader is started from draw after update has flagged images; by then the
				// state has already moved on to NINSHO. A canceled result returns as request 200
				// and switches to ERROR in onActivityResult.
				downloadFlg = false;
	    		Intent intent = new Intent(this,Downloader.class);
	    		intent.putExtra(GameConst.DOWNLOAD_IMGNAME_LIST, downloadImgNameList);
	    		startActivityForResult(intent, 200);
			}
			// Two phases. drawFadeIn runs until it returns true, then fadeOutMode lets glFadeOut
			// darken the logo. When that fade completes the state becomes NINSHO, and because the
			// NINSHO block comes later in this method, its status text is drawn in the same frame.
			if(gameState == GAMESTATE_TITLE_LOGO) {
				if (!fadeOutMode) {
		            if (haikeiViewActor.drawFadeIn(gl, getTexID(gl, "logo"), getTexID(gl, "black"),
		                    FADE_IN_FRAME_COUNT_TITLE_LOGO, gLRenderer)) {
		            	fadeOutMode = true;
		            }
		        } else {
		        	haikeiViewActor.draw(gl, getTexID(gl, "logo"));
		        	if (glFadeOut(gl, FADE_OUT_FRAME_COUNT_TITLE_LOGO)) {
		            	fadeOutMode = false;
		            	changeGameState(GAMESTATE_NINSHO);
		            }
		        }
			}
			// The error text was set by the step that failed, just before it switched to ERROR;
			// tapping the button in touchUp ends the game.
			if(gameState == GAMESTATE_ERROR) {
				haikeiViewActor.draw(gl, getTexID(gl, "gl_haikei"));
				glMessageViewActor.drawALL(gl, getTexID(gl, "gl_mess"), getTexID(gl, "gl_btn"));
				glMessageViewActor.drawMessage(gl,true);
			}
			if(gameState == GAMESTATE_VERSION_CHECK) {
				haikeiViewActor.draw(gl, getTexID(gl, "black"));
		        haikeiViewActor.setMessage1("");
		        haikeiViewActor.setMessage2(getString(R.string.version_check));
		        haikeiViewActor.setMessage3("");
		        haikeiViewActor.drawMessage(gl);
			}
			if(gameState == GAMESTATE_DOWNLOAD_CHECK) {
				haikeiViewActor.draw(gl, getTexID(gl, "black"));
		        haikeiViewActor.setMessage1("");
		        haikeiViewActor.setMessage2(getString(R.string.download_check));
		        haikeiViewActor.setMessage3("");
		        haikeiViewActor.drawMessage(gl);
			}
			if(gameState == GAMESTATE_NINSHO) {
				haikeiViewActor.draw(gl, getTexID(gl, "black"));
		        haikeiViewActor.setMessage1("");
		        haikeiViewActor.setMessage2(getString(R.string.ninsho_check));
		        haikeiViewActor.setMessage3("");
		        haikeiViewActor.drawMessage(gl);
			}
			// While waiting on the registration screen, this reads the saved player name from the
			// PREVIOUS_RESULT preferences every frame, using "" when nothing is stored.
			if(gameState == GAMESTATE_NINSHO_NG_MSG) {
    	        SharedPreferences pref = this.getSharedPreferences("PREVIOUS_RESULT", MODE_PRIVATE);
                user.setPlayerName(String.valueOf(pref.getString("PLAYER_NAME", "")));
                
				// player_intent_flg is cleared right after use, so PlayerRegist starts only once
				// per failed authentication even though this block runs every frame.
				if(player_intent_flg) {
					Intent intent = new Intent(this, PlayerRegist.class);
		    		startActivityForResult(intent, 400);
		    		player_intent_flg = false;
				}
				//呼び出し後、ユーザ名が空でなければセーブステートに変化
                if(user.isParamNotEmpty(user.getPlayerName())) {
                	// The saved name is reread every frame. Once it passes isParamNotEmpty, the state
                	// moves to SAVE with player_insert_state 1 and the saved name is removed, so
                	// the name is taken only once; the language choice stays.
                	player_insert_state = 1;
                	changeGameState(GAMESTATE_SAVE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("PLAYER_NAME").commit();
                }
			}
			// Shows when play may resume. The next date, held as yyyyMMddHHmmss, is reformatted to
			// MM/dd HH:mm and its digits are made full-width. If it cannot be parsed, the fourth
			// line stays empty.
			if(gameState == GAMESTATE_TIMELIMIT_MSG) {
				haikeiViewActor.draw(gl, getTexID(gl, "gl_haikei"));
				glMessageViewActor.drawALL(gl, getTexID(gl, "gl_mess"), getTexID(gl, "gl_btn"));
				//時刻フォーマット
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				
				// 次回プレイ日を取得
				String nextdate = "";
				try {
					SimpleDateFormat viewDateFormat =
						new SimpleDateFormat("MM/dd HH:mm", Locale.JAPAN);
					// parse reads the 14-digit stamp; format writes month, day, hour and minute in
					// the Japan locale.
					nextdate = viewDateFormat.format(sdf.parse(user.getNextdate()));
					nextdate = hankakuToZenkaku(nextdate);
				} catch (ParseException e) {
				}
				glMessageViewActor.setMessage2(getString(R.string.story_restrictions1));
				glMessageViewActor.setMessage3(getString(R.string.story_restrictions2));
				glMessageViewActor.setMessage4(nextdate);
				glMessageViewActor.setButtonTitle("OK");
				glMessageViewActor.drawMessage(gl,true);
			}
			// The status text stays up until update has loaded the scenario and set fadeOutMode.
			// glFadeOut then darkens the screen, and when it completes fadeOutMode is cleared and
			// play starts.
			if(gameState == GAMESTATE_READ_SCENARIO) {
				haikeiViewActor.draw(gl, getTexID(gl, "black"));
		        haikeiViewActor.setMessage1("");
		        haikeiViewActor.setMessage2(getString(R.string.read_scenario));
		        haikeiViewActor.setMessage3("");
		        haikeiViewActor.drawMessage(gl);
				if(glFadeOut(gl,FADE_OUT_FRAME_COUNT)) {
					fadeOutMode = false;
					changeGameState(GAMESTATE_PLAYING);
				}
			}
			// The title image stays until a tap in touchUp sets fadeOutMode. After the fade, the
			// next block draws MENU_SELECT in this same frame.
			if(gameState == GAMESTATE_TITLE)
			{
				haikeiViewActor.draw(gl, getTexID(gl, "title"));
				if(glFadeOut(gl, FADE_OUT_FRAME_COUNT)) {
					fadeOutMode = false;
					changeGameState(GAMESTATE_MENU_SELECT);
				}
			}
			// update fills in the labels and the button count; the group is re-enabled every frame
			// so its selection responds to taps.
			if(gameState == GAMESTATE_MENU_SELECT) {
				haikeiViewActor.draw(gl, getTexID(gl, "menuselect"));
				selectButtonGroupActor.drawEx(gl, getTexID(gl, "selectbutton"),getTexID(gl, "selectbutton2"));
				selectButtonGroupActor.setEnable(true);
			}
			// In the ending scenario the image depends on which ending chapter is current; a
			// chapter id matching none of the three draws nothing, leaving the black fill. Other
			// scenarios show the common chapter-end image. Either way, a tap moves to SAVE.
			if(gameState == GAMESTATE_CHAP_END) {
		        // エンディングの画像描画
				if(user.getScenarioId().equals(GameConst.SCENARIO_ENDING)) {
			        String now_chap = user.getChapterId();
			        if(now_chap.equals(GameConst.ENDING_A_CHAPTER)) {
			            haikeiViewActor.draw(gl, getTexID(gl, "chara_a_end"));
			        } else if(now_chap.equals(GameConst.ENDING_B_CHAPTER)) {
			            haikeiViewActor.draw(gl, getTexID(gl, "chara_b_end"));
			        } else if(now_chap.equals(GameConst.ENDING_C_CHAPTER)) {
			            haikeiViewActor.draw(gl, getTexID(gl, "chara_c_end"));
			        }
				} else {
			        haikeiViewActor.draw(gl, getTexID(gl, "chap_end"));
				}
			}
			// Only black is drawn; update runs the save task meanwhile.
			if(gameState == GAMESTATE_SAVE) {
				haikeiViewActor.draw(gl, getTexID(gl, "black"));
			}
			if(gameState == GAMESTATE_PLAYING) {
				drawPlaying(gl);
			}
		}
	}
	
	/**
	 * プレイ中の画面描画処理
	 * @param gl
	 */
	private void drawPlaying(GL10 gl) {
		// Nothing is drawn once the current event is EVENT_END. The prevEventID check catches the
		// first frame of a new event and resets per-event state: the message box, fade-in alphas
		// and flags, the fade-out alpha, and the history view's result list with its page event
		// set to new. It also resets the choice selection to button 1, disabled.
		if( !GameConst.EVENT_END.equals(scenarioEventInfo.getEventID())) {
			//シナリオイベント遷移
			if(scenarioEventInfo.getPrevEventID() != null && !scenarioEventInfo.getPrevEventID().equals(scenarioEventInfo.getEventID())){
				messageBoxActor.initialize();
				haikeiViewActor.getFdInAlphaNumMap().clear();
				characterActor.getFdInAlphaNumMap().clear();
				haikeiViewActor.setFdInEndFlg(false);
				characterActor.setFdInEndFlg(false);
				fdOutAlphaNum =0.0f;
				rirekiViewActor.getResultRirekiList().clear();
				rirekiViewActor.setRirekiPageEvent(RirekiViewActor.EVENT_RIREKI_PAGE_NEW);
				selectButtonGroupActor.setSelectButton(1);
				selectButtonGroupActor.setEnable(false);
				glMessageViewActor.initialize();
			}
			//背景描画
	        if(scenarioEventInfo.isParamNotEmpty(scenarioEventInfo.getHaikei())){
	        	if(!scenarioEventInfo.getFadein()) {
	                haikeiViewActor.draw(gl, getTexID(gl, scenarioEventInfo.getHaikei()));
	        	} else {
	        		if(scenarioEventInfo.getStillfadein()) {
	        	        haikeiViewActor.drawFadeIn(gl, getTexID(gl, scenarioEventInfo.getHaikei()), getTexID(gl, "black"), FADE_IN_FRAME_COUNT_TITLE_LOGO*3.5f, gLRenderer);
	        		} else {
	                    haikeiViewActor.drawFadeIn(gl, getTexID(gl, scenarioEventInfo.getHaikei()), getTexID(gl, "black"), 8.0f, gLRenderer);
	        		}
	        	}
	        }	
	        //キャラクタ描画
	        if(scenarioEventInfo.isParamNotEmpty(scenarioEventInfo.getChara())){
	        	// The two-character variants are used when a sub-character name passes
	        	// isParamNotEmpty; character fade-ins use 18.0f whether one character or two are
	        	// shown.
	        	String character = scenarioEventInfo.getChara();
	            //キャラクターのみ描画（フェードインなし）
	            if(!scenarioEventInfo.getFadein()) {
	            	//サブキャラクターがいない場合
	                if(!scenarioEventInfo.isParamNotEmpty(scenarioEventInfo.getSubchara())) {
	                	characterActor.draw(gl, getTexID(gl, character));
	                } else {
		                String subCharacter = scenarioEventInfo.getSubchara();
		                characterActor.drawTwoCharacter(gl, getTexID(gl, character), getTexID(gl, subCharacter));
	                }
	            } else {
	            	//サブキャラクターがいない場合(フェードイン)
	                if(!scenarioEventInfo.isParamNotEmpty(scenarioEventInfo.getSubchara())) {
	                	characterActor.drawFadeIn(gl, getTexID(gl, character), getTexID(gl, "black"), 18.0f, gLRenderer);
	                } else {
		                String subCharacter = scenarioEventInfo.getSubchara();
		                characterActor.drawFadeInTwoCharacter(gl, getTexID(gl, character),
		                		getTexID(gl, subCharacter), getTexID(gl, "black"), 18.0f, gLRenderer);
	                }
	            }
	        }
			// オプションボタン描画
			optionButtonActor.draw(gl, getTexID(gl, "optionbutton"));
			// 名前ボックス描画
            if(scenarioEventInfo.isParamNotEmpty(scenarioEventInfo.getCharaName())){
            	// The speaker name and the message lines go through replaceHeroineNameToUser
            	// before display; update applies the same replacement when it adds lines to the
            	// history.
            	nameBoxActor.setName(user.replaceHeroineNameToUser(scenarioEventInfo.getCharaName()));
            	nameBoxActor.draw(gl, getTexID(gl,"namebox"));
            	nameBoxActor.drawName(gl);
            }
            
            // メッセージボックス描画
            if(scenarioEventInfo.getMessage()){
            	// The three message lines are set again every frame from the current event, so
            	// they always follow the event last loaded by update.
            	messageBoxActor.draw(gl, getTexID(gl, "messagebox"));
            	// メッセージ設定
	        	messageBoxActor.setMessage1(user.replaceHeroineNameToUser(scenarioEventInfo.getMessage1()));
	        	messageBoxActor.setMessage2(user.replaceHeroineNameToUser(scenarioEventInfo.getMessage2()));
	        	messageBoxActor.setMessage3(user.replaceHeroineNameToUser(scenarioEventInfo.getMessage3()));
	        	//fdInEndFlgがtrueの場合のみ、メッセージ描画する
	        	boolean haikeiFdInEndFlg = haikeiViewActor.isFdInEndFlg();
	        	// With fade-in on, text waits until the background fade-in has ended. A tap in
	        	// touchUp sets that flag early, which shows the text at once. Once the message end
	        	// flag is set, the full text and the end cursor are drawn.
	        	if(!scenarioEventInfo.getFadein() || haikeiFdInEndFlg) {
	            	if(messageBoxActor.isMessageEndFlg()) {
	            		// メッセージ全描画
	            		messageBoxActor.drawALLMessage(gl);
	            		messageBoxActor.drawMessageEndCursor(gl, getTexID(gl, "cursor"));
	            	} else {
	            		// メッセージ描画
	            		messageBoxActor.drawMessage(gl);
	            	}
	        	}
	        }
            
			// 選択肢ボタン描画
			if(scenarioEventInfo.isSelect()) {
	            // Choices appear only after the message end flag is set. The Y formula reduces to
	            // the surface centre: for an 800-pixel surface, surfaceCenterY is 400 and 400 −
	            // round(400 − 400) gives 400, replacing the 720 that update sets for the menu
	            // layout.
	            if(messageBoxActor.isMessageEndFlg()) { 
	            	float surfaceCenterY = gLRenderer.getSurfaceHeight()/2.0f;
		            selectButtonGroupActor.setY(surfaceCenterY - Math.round(surfaceCenterY - 1.0f * surfaceCenterY));
	                selectButtonGroupActor.setEnable(true);
	                selectButtonGroupActor.drawEx(gl, getTexID(gl,"selectbutton"), getTexID(gl,"selectbutton2"));
	            }
			} 
			
			// 履歴表示パネル描画
			rirekiViewActor.draw(gl, getTexID(gl,"rirekiview"));
			rirekiViewActor.drawRireki(gl);
			// オプション選択パネル描画 
			optionViewActor.draw(gl, getTexID(gl,"optionview"));
			// フェードアウト描画
			if(glFadeOut(gl,FADE_OUT_FRAME_COUNT)) {
				fadeOutMode = false;
				scenarioEventInfo.setUpdateflg(true);
			}
			
        	// Recorded after drawing, so the next frame can tell whether update has changed the
        	// event.
        	scenarioEventInfo.setPrevEventID(scenarioEventInfo.getEventID());
		}
	}

	/**
	 * Per frame, update runs five steps in order. It resets after a state change, advances the
	 * scenario event if flagged and runs the logic of the current state. It then lays out every
	 * actor from the surface size and either finishes the activity or records the state for the
	 * next comparison.
	 */
	@Override
	protected void update() {
		// シーン遷移チェック
		if(preGameState != gameState) {
			// preGameState is refreshed only at the end of update. So a state set since the last
			// update, whether in draw, a touch handler or a dialog, triggers this reset once, on
			// the next update.
			messageBoxActor.initialize();
			haikeiViewActor.getFdInAlphaNumMap().clear();
			characterActor.getFdInAlphaNumMap().clear();
			haikeiViewActor.setFdInEndFlg(false);
			characterActor.setFdInEndFlg(false);
			fdOutAlphaNum =0.0f;
			// Emptying the texture cache on each state change makes each state reload the images
			// it uses through getTexID.
			loadTextureMap.clear();
			glMessageViewActor.initialize();
		}
		// Runs after a confirmed choice, a tap or a finished fade-out sets updateflg. For a choice
		// event, the selected button number goes to getNextevent; otherwise the single next event
		// is used.
		if(scenarioEventInfo.isUpdateflg()) {
			String nextEventID;
			if(scenarioEventInfo.isSelect()) {
				nextEventID = scenarioEventInfo.getNextevent(selectButtonGroupActor.getSelectButton());
			} else {
				nextEventID = scenarioEventInfo.getNextevent();
			}
			scenarioEventInfo.setNowEventID(nextEventID);
			// For EVENT_END only the current id is set, so drawPlaying stops drawing and no
			// history entry is added.
			if( !GameConst.EVENT_END.equals(nextEventID)) {
	            scenarioEventInfo.updateScenarioParameter(nextEventID, chapterMap);
	            // The new event's speaker and three lines are appended to the history, after the
	            // same name replacement used for display.
	            rirekiViewActor.addRirekiList(user.replaceHeroineNameToUser(scenarioEventInfo.getCharaName()),
	            		user.replaceHeroineNameToUser(scenarioEventInfo.getMessage1()),
	            		user.replaceHeroineNameToUser(scenarioEventInfo.getMessage2()),
	            		user.replaceHeroineNameToUser(scenarioEventInfo.getMessage3()));
			}
        }
	    // This start-and-poll pattern is shared by every server step. A new task is created and
	    // executed only while the current one reports neither isTaskResult nor isCancelled. Once
	    // isTaskResultEnd is true the result is used and the task is cancelled and set to null,
	    // which also stops both checks from running again.
	    if(gameState == GAMESTATE_INIT) {
			//初期化ステート
            HashMap inputMap = new HashMap();
            inputMap.put(GameConst.TASK_MODE_KEY, GameConst.TASK_INIT_MODE);
	    	if(initTask != null && !initTask.isTaskResult() && !initTask.isCancelled()) {
	    		initTask = new ServerAccessAsyncTask(this);
	    		initTask.execute(inputMap);
	    	}
	    	// The init result is not inspected; the task finishing is enough to go on to
	    	// NETWORK_CHECK.
	    	if(initTask != null && initTask.isTaskResultEnd()) {
                initTask.cancel(true);
                initTask = null;
	    		changeGameState(GAMESTATE_NETWORK_CHECK);
	    	}
	    } else if(gameState == GAMESTATE_NETWORK_CHECK) {
	    	// Checked synchronously within one frame: no active connection leads to ERROR with the
	    	// network messages, otherwise the state moves to VERSION_CHECK.
	    	if(!MotemoteGame.isConnected(getApplicationContext())) {	
			    glMessageViewActor.setMessage2(getString(R.string.network_err1));
			    glMessageViewActor.setMessage3(getString(R.string.network_err2));
			    glMessageViewActor.setButtonTitle("OK");
	    		changeGameState(GAMESTATE_ERROR);
	    	} else {
	    		changeGameState(GAMESTATE_VERSION_CHECK);
	    	}
	    } else if(gameState == GAMESTATE_DOWNLOAD_CHECK) {
	    	HashMap inputMap = new HashMap();
	        inputMap.put(GameConst.TASK_MODE_KEY, GameConst.TASK_DOWNLOAD_MODE);
	    	if(downloadCheckTask != null && !downloadCheckTask.isTaskResult() && !downloadCheckTask.isCancelled()) {
	    		// If the executor refuses the task, the refusal is only logged and the state stays
	    		// DOWNLOAD_CHECK, so the guard is checked again on the next frame.
	    		try {
		    		downloadCheckTask = new ServerAccessAsyncTask(this); 
	    			downloadCheckTask.execute(inputMap);
	    		} catch(RejectedExecutionException e) {
	    			Log.i("MotemoteExecutio","RejectedExecutionException");
	    		}
	    	}
	    	if(downloadCheckTask != null && downloadCheckTask.isTaskResultEnd()) {
	    		HashMap retMap = downloadCheckTask.getResultMap();
	    		// Success needs a non-empty result map whose KEKKA_CODE equals KEKKACODE_OK.
	    		// Anything else, including a null map, leads to ERROR with the download-check
	    		// messages.
	    		if(retMap != null && retMap.size() > 0 && retMap.get(GameConst.KEKKA_CODE) != null
	    				&& ((String)retMap.get(GameConst.KEKKA_CODE)).equals(GameConst.KEKKACODE_OK)) {
	    			//ダウンロード成功
	                messageMap = (HashMap) retMap.get(GameConst.MESSAGEXML_MAP);
	                // The Japanese and English message maps are kept for updateMessage;
	                // imgNameList is what getTexID checks.
	                messageMapEn = (HashMap) retMap.get(GameConst.MESSAGEXML_MAP_EN);
	                imgNameList =(ArrayList) retMap.get(GameConst.IMAGE_LIST);
	                downloadImgNameList = (ArrayList) retMap.get(GameConst.DOWNLOAD_IMGNAME_LIST);
	    			// A non-empty download list raises downloadFlg so draw starts Downloader,
	    			// while authentication begins in the same step.
	    			if(downloadImgNameList.size() > 0) {
	    				downloadFlg = true;
	    			}
		    		changeGameState(GAMESTATE_NINSHO);
	    		} else {
	        	    glMessageViewActor.setMessage2(getString(R.string.download_check_err1));
	        	    glMessageViewActor.setMessage3(getString(R.string.download_check_err2));
	    	        glMessageViewActor.setButtonTitle("OK");
	        	    changeGameState(GAMESTATE_ERROR);
	    		}
                downloadCheckTask.cancel(true);
                downloadCheckTask = null;
	    	}
	    } else if(gameState == GAMESTATE_MENU_SELECT) {
	    	// The menu labels are rebuilt every frame. Button 1 names the current story part: the
	    	// prologue, chapters "1" to "6" of the main scenario, or the ending. Any other
	    	// combination leaves it blank.
	    	String story ="";
	    	if(user.getScenarioId().equals(GameConst.SCENARIO_PROLOGUE)) {
	    		story = getString(R.string.story_prologue);
	        } else 	if(user.getScenarioId().equals(GameConst.SCENARIO_HONPEN)) {
	    		if(user.getChapterId().equals("1")) {
	    			story = getString(R.string.story_1);
	        	} else if(user.getChapterId().equals("2")) {
	    			story = getString(R.string.story_2);
	    		} else if(user.getChapterId().equals("3")) {
	    			story = getString(R.string.story_3);
	    		} else if(user.getChapterId().equals("4")) {
	    			story = getString(R.string.story_4);
	    		} else if(user.getChapterId().equals("5")) {
	    			story = getString(R.string.story_5);
	    		} else if(user.getChapterId().equals("6")) {
	    			story = getString(R.string.story_6);
	    		}
	    	} else if(user.getScenarioId().equals(GameConst.SCENARIO_ENDING)) {
	    		story = getString(R.string.story_end);
	    	}
	    	
	    	// エンディング到達済みかどうかをチェック
	    	boolean charaEndFlg = false;
	    	// If any one of the three end flags is 1, a fifth button is added; with none of them
	    	// at 1, only four buttons are offered.
	    	if((user.getCharaAEnd() == 1)||(user.getCharaBEnd() == 1)||(user.getCharaCEnd() == 1))
			{
				charaEndFlg = true;
			}
	    	
	    	selectButtonGroupActor.setButtonText1(story);
	    	selectButtonGroupActor.setButtonText2(getString(R.string.menu_information));
	    	selectButtonGroupActor.setButtonText3(getString(R.string.menu_message));
	    	selectButtonGroupActor.setButtonText4(getString(R.string.menu_illust));
	    	
	    	//1つでもエンディングを迎えたら回答ボタンを持たせる
	    	if(charaEndFlg) {
		    	selectButtonGroupActor.setButtonText5(getString(R.string.menu_tokuten));
	    		selectButtonGroupActor.setButtonSuu(SelectButtonGroupActor.SELECT_BUTTONSUU_5);
	    	} else {
	    		selectButtonGroupActor.setButtonSuu(SelectButtonGroupActor.SELECT_BUTTONSUU_4);
	    	}
	    	selectButtonGroupActor.setSelectButtonMode(SelectButtonGroupActor.MENU_SELECT_BUTTON_MODE);
	    } else if(gameState == GAMESTATE_READ_SCENARIO) {
	    	// Guarded by fadeOutMode, so the read keeps running each frame until it succeeds.
	    	// Success sets fadeOutMode, and draw then fades out into PLAYING.
	    	if(!fadeOutMode) {
	    		// シナリオXMLを読み込み
	    	    SharedPreferences pref = this.getSharedPreferences("PREVIOUS_RESULT", MODE_PRIVATE);
	    	    // The language radio button id saved in PREVIOUS_RESULT selects English only when
	    	    // it equals radiobutton_en; a missing value counts as Japanese.
	    	    boolean english = pref.getInt("lang", R.id.radiobutton_jp) == R.id.radiobutton_en;
		        HashMap inputMap = new HashMap();
	        	String scenario_uri; 
		        // The ending scenario reads the SCENARIO2 feed and the main scenario reads
		        // SCENARIO1. Every other scenario id, the prologue included, reads SCENARIO0, each
		        // in the chosen language.
		        if(user.getScenarioId().equals(GameConst.SCENARIO_ENDING)) {
            	    scenario_uri = english ? GameConst.SCENARIO2_RSS_URI_EN : GameConst.SCENARIO2_RSS_URI;  
            	} else if(user.getScenarioId().equals(GameConst.SCENARIO_HONPEN)) {
            	    scenario_uri = english ? GameConst.SCENARIO1_RSS_URI_EN : GameConst.SCENARIO1_RSS_URI;  
            	} else {
            	    scenario_uri = english ? GameConst.SCENARIO0_RSS_URI_EN : GameConst.SCENARIO0_RSS_URI;     
    	        }
		        inputMap.put(GameConst.SCENARIOXML_URI, scenario_uri);
		        inputMap.put(GameConst.TASK_MODE_KEY, GameConst.TASK_READ_SCENARIO_XML_MODE);
		    	if(readScenarioTask != null && !readScenarioTask.isTaskResult() && !readScenarioTask.isCancelled()) {
		    		readScenarioTask = new ServerAccessAsyncTask(this);
		    		readScenarioTask.execute(inputMap);
		    	}
		    	if(readScenarioTask != null && readScenarioTask.isTaskResultEnd()) {
		    		HashMap rsMap = readScenarioTask.getResultMap();
		    		// A successful read still goes to ERROR unless the user's chapter id passes
		    		// isParamNotEmpty, since that id selects the chapter map. chapterMap is a
		    		// separate shallow copy, so it keeps its entries after scenarioMap and the
		    		// task result are cleared. Event "1" is the chapter's first event and is added
		    		// to history here.
		    		if(rsMap != null && rsMap.size() > 0 && rsMap.get(GameConst.KEKKA_CODE) != null
		    				&& ((String)rsMap.get(GameConst.KEKKA_CODE)).equals(GameConst.KEKKACODE_OK)
		    				&& user.isParamNotEmpty(user.getChapterId())) { 
	        		    // シナリオマップを設定
	        		    scenarioMap = (HashMap) rsMap.get(GameConst.SCENARIOXML_MAP);
	        			//チャプタマップを設定
	        		    chapterMap = (HashMap) ((HashMap) scenarioMap.get(user.getChapterId())).clone();
	        			// シナリオマップ解放
	        		    scenarioMap.clear();
	        		    // The task's result map is cleared as well, leaving chapterMap as the only
	        		    // holder of the chapter's events.
	        		    readScenarioTask.getResultMap().clear();
	                    // シナリオの更新
	                    scenarioEventInfo.updateScenarioParameter("1", chapterMap);      
	                    rirekiViewActor.addRirekiList(user.replaceHeroineNameToUser(scenarioEventInfo.getCharaName()),
	                    		user.replaceHeroineNameToUser(scenarioEventInfo.getMessage1()),
	                    		user.replaceHeroineNameToUser(scenarioEventInfo.getMessage2()),
	                    		user.replaceHeroineNameToUser(scenarioEventInfo.getMessage3()));
	                    readScenarioTask.cancel(true);
	                    readScenarioTask = null;
	                    // Setting fadeOutMode here also blocks touch and key input until draw's
	                    // fade-out finishes.
	                    fadeOutMode = true;
		    		} else {
		        	    // On failure the task is cancelled and nulled before ERROR, so the read is
		        	    // not attempted again.
		        	    glMessageViewActor.setMessage2(getString(R.string.scenario_err1));
		        	    glMessageViewActor.setMessage3(getString(R.string.scenario_err2));
		        	    glMessageViewActor.setButtonTitle("OK");
		        	    readScenarioTask.cancel(true);
                        readScenarioTask = null;
		        	    changeGameState(GAMESTATE_ERROR);
		    		}
		    	}
	    	}
	    } else if(gameState == GAMESTATE_NINSHO) {
	    	//認証ステート
	        HashMap inputMap = new HashMap();
	        // Authentication sends the user id. The result decides between loading the saved
	        // progress and the name-registration path.
	        inputMap.put(GameConst.SUBSCRIBER_ID, user.getUserId());
	        inputMap.put(GameConst.TASK_MODE_KEY, GameConst.TASK_NINSHO_MODE);
	    	if(ninshoTask != null && !ninshoTask.isTaskResult() && !ninshoTask.isCancelled()) {
	    		ninshoTask = new ServerAccessAsyncTask(this); 
	    		ninshoTask.execute(inputMap);
	    	}
	    	if(ninshoTask != null && ninshoTask.isTaskResultEnd()) {
	    		HashMap rsMap = ninshoTask.getResultMap();
	    		if(rsMap != null && rsMap.size() > 0 && rsMap.get(GameConst.KEKKA_CODE) != null 
	    				&& GameConst.KEKKACODE_OK.equals(rsMap.get(GameConst.KEKKA_CODE).toString())) {
	    			// Scenario, chapter, the three points and the three end flags are required.
	    			// Each is taken only if present, passing isParamNotEmpty and not the NULL text;
	    			// otherwise required_err_flg sends the state to ERROR. Player name, next date
	    			// and the questionnaire flag are optional.
	    			boolean required_err_flg = false;    			
	    	        //ユーザ情報の設定
	    			// プレイヤー名設定
	    			if(rsMap.get(GameConst.PLAYER_NAME) !=null && !GameConst.NULL.equals(rsMap.get(GameConst.PLAYER_NAME).toString())) {
	    	        	// The player name is optional; when it is absent or the NULL text, user
	    	        	// keeps its previous name.
	    	        	user.setPlayerName( rsMap.get(GameConst.PLAYER_NAME).toString());
	    			}

	    			// シナリオIDを設定
	    			if((rsMap.get(GameConst.SCENARIO_ID) !=null && user.isParamNotEmpty(rsMap.get(GameConst.SCENARIO_ID).toString())) && !GameConst.NULL.equals(rsMap.get(GameConst.SCENARIO_ID).toString())) {
	    	        	user.setScenarioId(rsMap.get(GameConst.SCENARIO_ID).toString());
	    			} else {
	    				required_err_flg = true;
	    			}
	    			
	    			// チャプタIDを設定
	    			if((rsMap.get(GameConst.CHAPTER_ID) !=null && user.isParamNotEmpty(rsMap.get(GameConst.CHAPTER_ID).toString())) && !GameConst.NULL.equals(rsMap.get(GameConst.CHAPTER_ID).toString())) {
	    	        	user.setChapterId(rsMap.get(GameConst.CHAPTER_ID).toString());
	    			} else {
	    				required_err_flg = true;
	    			}
	    			
	    			// A好感度設定
	    			if( (rsMap.get(GameConst.CHARA_A_POINT) !=null && user.isParamNotEmpty(rsMap.get(GameConst.CHARA_A_POINT).toString()) && !GameConst.NULL.equals(rsMap.get(GameConst.CHARA_A_POINT).toString()))) {
	    	        	user.setCharaAPoint(Integer.parseInt( rsMap.get(GameConst.CHARA_A_POINT).toString()));
	    			} else {
	    				required_err_flg = true;
	    			}
	    			
	    			// B好感度設定
	    			if( (rsMap.get(GameConst.CHARA_B_POINT) !=null && user.isParamNotEmpty(rsMap.get(GameConst.CHARA_B_POINT).toString()) && !GameConst.NULL.equals(rsMap.get(GameConst.CHARA_B_POINT).toString()))) {
	    	        	user.setCharaBPoint(Integer.parseInt( rsMap.get(GameConst.CHARA_B_POINT).toString()));
	    			} else {
	    				required_err_flg = true;
	    			}
	    			
	    			// C好感度設定
	    			if( (rsMap.get(GameConst.CHARA_C_POINT) !=null && user.isParamNotEmpty(rsMap.get(GameConst.CHARA_C_POINT).toString()) && !GameConst.NULL.equals(rsMap.get(GameConst.CHARA_C_POINT).toString()))) {
	    	        	user.setCharaCPoint(Integer.parseInt( rsMap.get(GameConst.CHARA_C_POINT).toString()));
	    			} else {
	    				required_err_flg = true;
	    			}

	    	        // 次回プレイ日設定
					if( rsMap.get(GameConst.NEXT_PLAY_DATE) !=null && !GameConst.NULL.equals(rsMap.get(GameConst.NEXT_PLAY_DATE).toString())) {
	    				user.setNextdate(rsMap.get(GameConst.NEXT_PLAY_DATE).toString());
					}

					// A終了フラグ設定
	    			if( (rsMap.get(GameConst.CHARA_A_END) !=null && user.isParamNotEmpty(rsMap.get(GameConst.CHARA_A_END).toString()) && !GameConst.NULL.equals(rsMap.get(GameConst.CHARA_A_END).toString()))) {
	    	        	user.setCharaAEnd(Integer.parseInt( rsMap.get(GameConst.CHARA_A_END).toString()));
	    			} else {
	    				required_err_flg = true;
	    			}

	    			// B終了フラグ設定
	    			if( (rsMap.get(GameConst.CHARA_B_END) !=null && user.isParamNotEmpty(rsMap.get(GameConst.CHARA_B_END).toString()) && !GameConst.NULL.equals(rsMap.get(GameConst.CHARA_B_END).toString()))) {
	    	        	user.setCharaBEnd(Integer.parseInt( rsMap.get(GameConst.CHARA_B_END).toString()));
	    			} else {
	    				required_err_flg = true;
	    			}
	    			
	    			// C終了フラグ設定
	    			if( (rsMap.get(GameConst.CHARA_C_END) !=null && user.isParamNotEmpty(rsMap.get(GameConst.CHARA_C_END).toString()) && !GameConst.NULL.equals(rsMap.get(GameConst.CHARA_C_END).toString()))) {
	    	        	user.setCharaCEnd(Integer.parseInt( rsMap.get(GameConst.CHARA_C_END).toString()));
	    			} else {
	    				required_err_flg = true;
	    			}
	    			
	    			//アンケートフラグを設定
	    			if(rsMap.get(GameConst.QUESTIONNAIRE_FLG) !=null && !GameConst.NULL.equals(rsMap.get(GameConst.QUESTIONNAIRE_FLG).toString()) ) {
	    				// Only the value "1" sets the flag. Any other value leaves the current
	    				// setting, and this step never sets it back to false.
	    				if(rsMap.get(GameConst.QUESTIONNAIRE_FLG).toString().equals("1")) {
	    				user.setQuestionnaireFlg(true);
	    				}
	    			}
	    			
	    			// Any missing required field sends the player to ERROR, even though the fields
	    			// that were present have already been written into user.
	    			if(required_err_flg) {
		    			glMessageViewActor.setMessage2(getString(R.string.ninsho_err_1));
		    	    	glMessageViewActor.setMessage3(getString(R.string.ninsho_err_2));
		    	    	glMessageViewActor.setButtonTitle("OK");
		    	    	changeGameState(GAMESTATE_ERROR); 	    				
	    			} else {
	    				changeGameState(GAMESTATE_TITLE);
	    			}
	    		} else {
	    			// Any result other than OK, including an empty or missing map, is handled as
	    			// an unregistered player: the state becomes NG_MSG and player_intent_flg makes
	    			// draw open PlayerRegist.
	    			changeGameState(GAMESTATE_NINSHO_NG_MSG);
	    			player_intent_flg = true;
	    		}
                ninshoTask.cancel(true);
                ninshoTask = null;
	    	}
	    } else if(gameState == GAMESTATE_VERSION_CHECK) {
	    	//バージョンチェックステート
	        HashMap inputMap = new HashMap();
	        // Sends the version read from the app_ver string resource in onCreate.
	        inputMap.put(GameConst.GAME_VERSION, gameVersion);
	        inputMap.put(GameConst.TASK_MODE_KEY, GameConst.TASK_VERSIONCHECK_MODE);
	    	if(versionCheckTask != null && !versionCheckTask.isTaskResult() && !versionCheckTask.isCancelled()) {
	    		versionCheckTask = new ServerAccessAsyncTask(this); 
	    		versionCheckTask.execute(inputMap);
	    	}
	    	if(versionCheckTask != null && versionCheckTask.isTaskResultEnd()) {
	    		HashMap rsMap = versionCheckTask.getResultMap();
	    		// Only an explicit KEKKACODE_NG stops startup. It also sets app_update_flg, so the
	    		// error button opens the update page. Every other outcome, including an empty or
	    		// missing result, continues to DOWNLOAD_CHECK.
	    		if(rsMap != null && rsMap.size() > 0 && rsMap.get(GameConst.KEKKA_CODE) != null 
	    				&& GameConst.KEKKACODE_NG.equals(rsMap.get(GameConst.KEKKA_CODE).toString())) {
		    	    glMessageViewActor.setMessage1(getString(R.string.version_err1));
		    	    glMessageViewActor.setMessage2(getString(R.string.version_err2));
		    	    glMessageViewActor.setMessage3(getString(R.string.version_err3));
		    	    glMessageViewActor.setButtonTitle("OK");
		    	    changeGameState(GAMESTATE_ERROR);
		    	    //アップデート画面へ誘導するためのフラグを立てる
		    	    app_update_flg = true;
	    		} else {
	    		    changeGameState(GAMESTATE_DOWNLOAD_CHECK);
	    		}
                versionCheckTask.cancel(true);
                versionCheckTask = null;
	    	}
	    } else if(gameState == GAMESTATE_PLAYING) {
	    	// When the current event's next event is EVENT_END, the prologue goes straight to SAVE
	    	// while other scenarios show CHAP_END and wait for a tap. The check is skipped while a
	    	// fade-out runs.
	    	if(!fadeOutMode) {
		    	if(GameConst.EVENT_END.equals(scenarioEventInfo.getNextevent())) { 
		    		if(user.getScenarioId().equals(GameConst.SCENARIO_PROLOGUE)) {
			            changeGameState(GAMESTATE_SAVE);
		    		} else {
		    			changeGameState(GAMESTATE_CHAP_END);
		    		}
		    	}
		    	// 選択肢ボタンON
				if(scenarioEventInfo.isSelect()) {
					// Choice events offer two buttons, labelled from the event, in play mode; the
					// labels are set again every frame.
					selectButtonGroupActor.setButtonText1(scenarioEventInfo.getSelectMsg1());
			    	selectButtonGroupActor.setButtonText2(scenarioEventInfo.getSelectMsg2());
			    	selectButtonGroupActor.setButtonSuu(SelectButtonGroupActor.SELECT_BUTTONSUU_2);
			    	selectButtonGroupActor.setSelectButtonMode(SelectButtonGroupActor.PLAY_SELECT_BUTTON_MODE);
				} 
	    	}
	    } else if(gameState == GAMESTATE_SAVE) {
	    	//セーブステート
	        HashMap inputMap = new HashMap();
	        // The save payload is rebuilt every frame while SAVE lasts. It starts from the current
	        // user data, with the chapter set to the event's next chapter.
	        inputMap.put(GameConst.TASK_MODE_KEY, GameConst.TASK_DATASAVE_MODE);
	        inputMap.put(GameConst.SUBSCRIBER_ID, user.getUserId());
	        inputMap.put(GameConst.PLAYER_NAME,user.getPlayerName());
	        inputMap.put(GameConst.CHARA_A_END, String.valueOf(user.getCharaAEnd()));
	        inputMap.put(GameConst.CHARA_B_END, String.valueOf(user.getCharaBEnd()));
	        inputMap.put(GameConst.CHARA_C_END, String.valueOf(user.getCharaCEnd()));
	        inputMap.put(GameConst.SCENARIO_ID, String.valueOf(user.getScenarioId()));
	        inputMap.put(GameConst.CHAPTER_ID, scenarioEventInfo.getNextchapter());
	        inputMap.put(GameConst.CHARA_A_POINT, String.valueOf(user.getCharaAPoint()));
	        inputMap.put(GameConst.CHARA_B_POINT, String.valueOf(user.getCharaBPoint()));
	        inputMap.put(GameConst.CHARA_C_POINT, String.valueOf(user.getCharaCPoint()));
	        
	        // チャプタが最終チャプタだった場合は次のシナリオへ
	        if(GameConst.CHAPTER_END.equals(scenarioEventInfo.getNextchapter())) {
	            // 次のシナリオへの移行処理
	        	String next_scenario = String.valueOf(Integer.parseInt(user.getScenarioId()) + 1);
	            // A finished final chapter moves to the next scenario by number, so scenario "1"
	            // becomes "2", starting at chapter "1".
	            inputMap.put(GameConst.SCENARIO_ID, next_scenario);
	            inputMap.put(GameConst.CHAPTER_ID, "1");
	            // エンディングへの移行時、好感度が最も高いキャラのチャプタIDで上書きする
	            if(GameConst.ENDING_SCENARIO.equals(next_scenario)) {
	                // Picks the ending by the highest point total, using a TreeMap keyed by
	                // points. Equal points share one key and the later put wins, so ties go to C
	                // over B over A. With A=4, B=2, C=4 the map is {2=B, 4=C}, and lastKey 4
	                // selects C.
	                TreeMap point_map = new TreeMap();
	                point_map.put(user.getCharaAPoint(), GameConst.CHARACTERID_A);
	                point_map.put(user.getCharaBPoint(), GameConst.CHARACTERID_B);
	                point_map.put(user.getCharaCPoint(), GameConst.CHARACTERID_C);
	                String end_char_name = (String) point_map.get(point_map.lastKey());
	                if(GameConst.CHARACTERID_B.equals(end_char_name)) {
	                    //bチャプタ
	                    inputMap.put(GameConst.CHAPTER_ID, GameConst.ENDING_B_CHAPTER);
	                } else if(GameConst.CHARACTERID_C.equals(end_char_name)) {
	                    //cチャプタ	
	                    inputMap.put(GameConst.CHAPTER_ID, GameConst.ENDING_C_CHAPTER);                	
	                } else {
	                    //aチャプタ
	                    inputMap.put(GameConst.CHAPTER_ID, GameConst.ENDING_A_CHAPTER);
	                }
	            }
	        } 
	        // Finishing an ending chapter marks that ending as reached and restarts from the
	        // prologue with all three points at 0. The chapter id stays as set by the block above.
	        if(GameConst.ENDING_SCENARIO.equals(user.getScenarioId()) && GameConst.CHAPTER_END.equals(scenarioEventInfo.getNextchapter())) {
	            if(GameConst.ENDING_A_CHAPTER.equals(user.getChapterId())) {
	            	inputMap.put(GameConst.CHARA_A_END, "1");
	            } else if(GameConst.ENDING_B_CHAPTER.equals(user.getChapterId())) {
	            	inputMap.put(GameConst.CHARA_B_END, "1");
	            } else if(GameConst.ENDING_C_CHAPTER.equals(user.getChapterId())) {
	            	inputMap.put(GameConst.CHARA_C_END, "1");
	            }
	            //エンディングから再スタートするためのデータ初期化
                inputMap.put(GameConst.SCENARIO_ID, GameConst.SCENARIO_PROLOGUE);
                inputMap.put(GameConst.CHARA_A_POINT, "0");
                inputMap.put(GameConst.CHARA_B_POINT, "0");
                inputMap.put(GameConst.CHARA_C_POINT, "0");
	        }
	        // INSERT_STATE is 1 only on the first save after a new player registration;
	        // initializeTitleRtn resets it afterwards.
	        inputMap.put(GameConst.INSERT_STATE, String.valueOf(player_insert_state));
	        if(dataSaveTask != null && !dataSaveTask.isTaskResult() && !dataSaveTask.isCancelled()) {
	        	dataSaveTask = new ServerAccessAsyncTask(this); 
	        	dataSaveTask.execute(inputMap);
	        }
	        // After a successful save, the local chapter moves forward and initializeTitleRtn
	        // rebuilds the actors and tasks. NINSHO then reloads the saved progress from the
	        // server before the title is shown again.
	        if(dataSaveTask != null && dataSaveTask.isTaskResultEnd()) {
	        	HashMap rsMap = dataSaveTask.getResultMap();
	            if(rsMap != null && rsMap.size() > 0 && rsMap.get(GameConst.KEKKA_CODE) != null 
	                    && ((String)rsMap.get(GameConst.KEKKA_CODE)).equals(GameConst.KEKKACODE_OK) ) {
	            	user.setChapterId(scenarioEventInfo.getNextchapter());
	            	dataSaveTask.cancel(true);
	            	dataSaveTask = null;
	        		initializeTitleRtn();
	        		changeGameState(GAMESTATE_NINSHO);
	            } else {
	        	    // A failed save shows the network error messages, and the task is dropped
	        	    // before ERROR.
	        	    glMessageViewActor.setMessage2(getString(R.string.network_err1));
	        	    glMessageViewActor.setMessage3(getString(R.string.network_err2));
	        	    glMessageViewActor.setButtonTitle("OK");
	        	    dataSaveTask.cancel(true);
                    dataSaveTask = null;
	        	    changeGameState(GAMESTATE_ERROR);
	            }
	        }
	    } 
	    
	    //ビューサイズ設定
        int surfaceWidth = gLRenderer.getSurfaceWidth();
        // Layout is recomputed every frame. For a 480 × 800 surface (centre 240, 400), the message
        // box gets Y = 400 − round(300) = 100 with height 200. The name box gets X = 240 −
        // round(144) = 96 and Y = 400 − round(156) = 244, with size 312 × 64.
        int surfaceHeight = gLRenderer.getSurfaceHeight();
        float surfaceCenterX = surfaceWidth / 2.0f;
        float surfaceCenterY = surfaceHeight / 2.0f;
        
        //背景
        haikeiViewActor.setX(surfaceCenterX);
        haikeiViewActor.setY(surfaceCenterY);
        haikeiViewActor.setTextureWidth(surfaceWidth);
        haikeiViewActor.setTextureHeight(surfaceHeight);
        //全画面背景
        zengamenHaikeiViewActor.setX(surfaceCenterX);
        zengamenHaikeiViewActor.setY(surfaceCenterY);
        zengamenHaikeiViewActor.setTextureWidth((int)getDisplayWidth());
        zengamenHaikeiViewActor.setTextureHeight((int)getDisplayHeight());
        //キャラクタ
        characterActor.setX(surfaceCenterX);
        characterActor.setY(surfaceCenterY);
        characterActor.setTextureWidth(surfaceWidth);
        characterActor.setTextureHeight(surfaceHeight);
        //メッセージボックス
        messageBoxActor.setX(surfaceCenterX);
        messageBoxActor.setY(surfaceCenterY - Math.round(surfaceCenterY * 0.75));
        messageBoxActor.setTextureWidth(surfaceWidth);
        messageBoxActor.setTextureHeight((int)Math.round(surfaceHeight * 0.25));
        //オープニング文字ボックス
        glMessageViewActor.setX(surfaceCenterX);
        // In the 480 × 800 example, this gives Y = round(100) + 400 = 500 and a size of 384 × 480.
        glMessageViewActor.setY(Math.round(surfaceCenterY * 0.25)+ surfaceCenterY);
        glMessageViewActor.setTextureWidth((int)Math.round(surfaceWidth * 0.8));
        glMessageViewActor.setTextureHeight((int)Math.round(surfaceHeight * 0.6));
        //ネームボックス
        nameBoxActor.setX(surfaceCenterX - Math.round(surfaceCenterX * 0.6));
        nameBoxActor.setY(surfaceCenterY - Math.round(surfaceCenterY * 0.39));
        nameBoxActor.setTextureWidth((int)Math.round(surfaceWidth * 0.65));
        nameBoxActor.setTextureHeight((int)Math.round(surfaceHeight * 0.08));
        //選択肢ボタン
        selectButtonGroupActor.setX(surfaceCenterX - Math.round(0.0f * surfaceCenterX));
        // X stays at the centre because 0.0f × centre is 0. Y = 400 − round(400 − 720) = 720 for
        // an 800-pixel surface; drawPlaying sets its own Y for in-play choices.
        selectButtonGroupActor.setY(surfaceCenterY - Math.round(surfaceCenterY - 1.8f * surfaceCenterY));
        selectButtonGroupActor.setTextureWidth((int)Math.round(surfaceWidth * 0.8));
        selectButtonGroupActor.setTextureHeight((int)Math.round(surfaceHeight * 0.08));
        //オプションボタン
        optionButtonActor.setX(surfaceCenterX + surfaceCenterX - Math.round(surfaceWidth * 0.17f) / 2);
        optionButtonActor.setY(surfaceCenterY + surfaceCenterY  - Math.round(surfaceWidth * 0.17f) / 2);
        optionButtonActor.setTextureWidth(Math.round(surfaceWidth * 0.17f));
        optionButtonActor.setTextureHeight(Math.round(surfaceWidth * 0.17f));
        //オプションパネル
        optionViewActor.setY(surfaceCenterY - Math.round(surfaceCenterY) + Math.round(surfaceHeight * 0.1f)/2);
        optionViewActor.setX(surfaceWidth - Math.round(surfaceWidth * 0.7f) + Math.round(surfaceWidth * 0.05f));
        optionViewActor.setTextureWidth(Math.round(surfaceWidth * 0.7f));
        optionViewActor.setTextureHeight(Math.round(surfaceWidth * 0.7f * 0.2f));
        //履歴パネル
        rirekiViewActor.setX(surfaceCenterX);
        rirekiViewActor.setY(surfaceCenterY);
        rirekiViewActor.setTextureWidth(surfaceWidth);
        rirekiViewActor.setTextureHeight(surfaceHeight);
        
        // Set by the exit dialog or the error button. All tasks are dropped and the activity
        // finishes; preGameState is not updated on this path.
        if(gameEndFlg) {
        	initTask = null;
        	readScenarioTask = null;
        	ninshoTask = null;
        	versionCheckTask = null;
        	dataSaveTask = null;
        	downloadCheckTask = null;
        	finish();
        } else {
            // Recorded last, so a change made during this update counts as a state change on the
            // next one.
            preGameState = gameState;
        }
	}

	/**
	 * Textures are loaded on first use through getTexID instead.
	 */
	@Override
	void initLoadTexture(GL10 gl) {
	}

    /**
     * Acts only in PLAYING with the option panel open. A press outside the title and history
     * buttons goes to the history view's paging when that view is shown, and the page event it
     * returns is applied.
     */
    private void touchDown(float x, float y) {
		if(!fadeOutMode) {
	    	if(gameState == GAMESTATE_PLAYING) {
	    		if(optionViewActor.isEnable()) {
					int touchButtonNumber = optionViewActor.getTouchButtonNumber(x, y);
		    		//タイトルリターンボタン・履歴ボタン以外の場合
					if(touchButtonNumber != OptionViewActor.TOUCH_BUTTON_TITLE && 
		               touchButtonNumber != OptionViewActor.TOUCH_BUTTON_RIREKI ){
			    		// 履歴ページングボタン
			    		if(rirekiViewActor.isEnable()) {
					    	int pageEventstate = rirekiViewActor.isTouch(x, y);
					    	rirekiViewActor.setRirekiPageEvent(pageEventstate);
			            }
					}
	    		}
	    	}
		}
    }
    
    /**
     * Checks run in order. A TITLE tap starts the fade to the menu. In PLAYING, the option button,
     * the open option panel, message advance and message skip are tried in that order. CHAP_END,
     * MENU_SELECT, ERROR and TIMELIMIT_MSG are handled after that. Nothing happens during a
     * fade-out.
     */
    private void touchUp(float x, float y){
		if(!fadeOutMode) {
    	    //タイトルステート
	    	if(gameState == GAMESTATE_TITLE) {
				fadeOutMode = true;
	    	}
	    	
	    	if(gameState == GAMESTATE_PLAYING && optionButtonActor.isTouch(x, y) && !optionViewActor.isEnable()) {
				optionViewActor.setEnable(true);
	    	} else if(gameState == GAMESTATE_PLAYING && optionViewActor.isEnable()) {
				int touchButtonNumber = optionViewActor.getTouchButtonNumber(x, y);
				// The confirmation dialog is built only if none is showing, so repeated taps do
				// not stack dialogs.
				if(touchButtonNumber == OptionViewActor.TOUCH_BUTTON_TITLE) {
					if(!dialog.isShowing()) {
					    dialog = createTitleRtnAlertDialog();
					    dialog.show();
					}
				} else if(touchButtonNumber == OptionViewActor.TOUCH_BUTTON_RIREKI) {	
					// The history button toggles the history view. A tap anywhere else closes the
					// option panel, but only while history is hidden, so taps on history text
					// leave the panel open.
					if(rirekiViewActor.isEnable()) {
		            	rirekiViewActor.setEnable(false);		            	
		            } else {
		            	rirekiViewActor.setEnable(true);
		            }
	    		} else if(!rirekiViewActor.isEnable()){
					//オプションボタンを非表示(履歴本文タッチ用)
					optionViewActor.setEnable(false);
				}
	    	} else if (gameState == GAMESTATE_PLAYING && messageBoxActor.isMessageEndFlg()) {
	    		// Choices take two taps: the first tap on a button selects it, and a second tap on
	    		// the selected button confirms it. With button 1 selected, tapping button 2
	    		// selects it; tapping 2 again adds a point to the character named by
	    		// getSelectpoint(1), then advances. A touch result of 0 can become the selection
	    		// but is never confirmed.
	    		if (scenarioEventInfo.isSelect()) {
					selectButtonGroupActor.setEnable(true);
					int touchSelectButtonNumber = selectButtonGroupActor.getTouchButtonNumber(x, y);
					if(touchSelectButtonNumber == selectButtonGroupActor.getSelectButton()) {
						if(touchSelectButtonNumber != 0) {
						    //選択肢ポイント追加
						    String selectPoint = scenarioEventInfo.getSelectpoint(touchSelectButtonNumber-1);
						    if(GameConst.CHARACTERID_A.equals(selectPoint)) {
						       user.setCharaAPoint(user.getCharaAPoint() + 1);
						    }
						    if(GameConst.CHARACTERID_B.equals(selectPoint)) {
						       user.setCharaBPoint(user.getCharaBPoint() + 1);
						    }
						    if(GameConst.CHARACTERID_C.equals(selectPoint)) {
						       user.setCharaCPoint(user.getCharaCPoint() + 1);
						    }
						    //選択肢による遷移
						    if(scenarioEventInfo.getFadeout()){
						    	// With fade-out, the event advances when draw finishes the fade;
						    	// without it, updateflg advances the event on the next update.
						    	fadeOutMode = true;
						    }else{
						    	scenarioEventInfo.setUpdateflg(true);
						    }
						}
					} else {
						selectButtonGroupActor.setSelectButton(touchSelectButtonNumber);
					}
				} else {
					// A non-choice event advances on any tap once its text is complete, with the
					// same fade-out rule.
					if(scenarioEventInfo.getFadeout()){
				    	fadeOutMode = true;
					}else{
						scenarioEventInfo.setUpdateflg(true);
					}
				}
			} else if (gameState == GAMESTATE_PLAYING) {	  
				// A tap before the text is complete shows all of it and, for fade-in events, ends
				// the background and character fade-ins at once.
				messageBoxActor.setMessageEndFlg(true);
				if(scenarioEventInfo.getFadein()) {
					haikeiViewActor.setFdInEndFlg(true);
					characterActor.setFdInEndFlg(true);
				}
			}
        	// Any tap on the chapter-end screen starts the save.
        	if(gameState == GAMESTATE_CHAP_END) {
    			changeGameState(GAMESTATE_SAVE);
    		}
	    	if(gameState == GAMESTATE_MENU_SELECT) {
	    		// The menu uses the same select-then-confirm tapping as in-play choices.
	    		int touchSelectButtonNumber = selectButtonGroupActor.getTouchButtonNumber(x, y);
	    		if(touchSelectButtonNumber == selectButtonGroupActor.getSelectButton()) {
			    	//Story
	    			if(selectButtonGroupActor.getSelectButton() == 1) {
	    			    // An absent, NULL or empty next date means no limit. Otherwise both sides
	    			    // are yyyyMMddHHmmss digit strings, whose numeric order follows time
	    			    // order. A current value below the next date shows the limit message.
	    			    if(user.getNextdate() !=null && !GameConst.NULL.equals(user.getNextdate()) && !"".equals(user.getNextdate())) {
	    			    	Date date1 = new Date();
	    			    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
	    			    	if(Long.parseLong(sdf1.format(date1)) < Long.parseLong(user.getNextdate())) {
	    			    		changeGameState(GAMESTATE_TIMELIMIT_MSG);
	    			    	} else {
	    			    		changeGameState(GAMESTATE_READ_SCENARIO);
	    			    	}
	    			    } else {
	    			    	changeGameState(GAMESTATE_READ_SCENARIO);
	    			    }
	    			// Information	
	    			} else if(selectButtonGroupActor.getSelectButton() == 2) {
	    				// Shows the information menu; its items open further screens.
	    				dialog = createInfoDialog();
	    			    dialog.show();   				
	    			// Message	
	    			} else if(selectButtonGroupActor.getSelectButton() == 3) {
	    				// updateMessage refreshes the preference entries before ShowMessage opens.
	    				updateMessage();
	    				Intent intent = new Intent(this,ShowMessage.class);
	    				startActivityForResult(intent, 0);
	    			// ILLUST LIST	
	    			} else if(selectButtonGroupActor.getSelectButton() == 4) {
	    				// The still list receives the three end flags as extras.
	    				Intent intent = new Intent(this, ShowStillList.class);
	    				intent.putExtra("CHARA_A_END", user.getCharaAEnd());
	    				intent.putExtra("CHARA_B_END", user.getCharaBEnd());
	    				intent.putExtra("CHARA_C_END", user.getCharaCEnd());
	    				startActivityForResult(intent, 0);
	    			// 特典
	    			} else if(selectButtonGroupActor.getSelectButton() == 5) {
	    				//すでにアンケート回答済みであれば回答済みのインフォメーションメニューを表示する
						if(user.isQuestionnaireFlg()) {
		    				// A player who has already answered the questionnaire gets Information
		    				// with INFOMENU 999; others see the questionnaire dialog.
		    				Intent intent = new Intent(this, Information.class);
		    				intent.putExtra("INFOMENU", 999);
		    				startActivityForResult(intent, 0);
						} else {
		    				dialog = createTokutenDialog();
		    			    dialog.show(); 
						}
	    			}
	    		} else {
	    			selectButtonGroupActor.setSelectButton(touchSelectButtonNumber);
	    		}
	    	}
	    	// The OK button ends the game through gameEndFlg. After a version NG, it first opens
	    	// the app update page with request 300.
	    	if(gameState == GAMESTATE_ERROR) {
	    		if(glMessageViewActor.isTouchButton(x, y)) {
		    	    //アップデートが必要な場合はアップデート画面を表示する
					if(app_update_flg) {
						Uri uri = Uri.parse(GameConst.SVR_URI_APP_UPDATE);
				        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			   		    startActivityForResult(intent,300);
			   		    app_update_flg = false; 
					}
	    			gameEndFlg = true;
	    		}
	    	}
	    	// OK returns to the title, which needs one more tap to reach the menu.
	    	if(gameState == GAMESTATE_TIMELIMIT_MSG) {
	    		if(glMessageViewActor.isTouchButton(x, y)) {
					changeGameState(GAMESTATE_TITLE);
	    		}
	    	}
		}
    }
    
    /**
     * Drag moves arrive here, but nothing acts on them.
     */
    private void touchMove(float x, float y){
    	if(fadeOutMode) {
    	}
    }
    
	/**
	 * All touch input is dropped during a fade-out, and every event is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!fadeOutMode) {
	        // イベント種別によって処理を分ける。
	        switch(event.getAction()){
	            case MotionEvent.ACTION_DOWN:
	                touchDown(event.getX(),event.getY());
	                break;
	            case MotionEvent.ACTION_UP:
	                touchUp(event.getX(),event.getY());
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touchMove(event.getX(),event.getY());
	                break;
	        }
		}
		return true;
	}
	
    /**
     * 決定キー押下時の処理
     */
    private void pressKeyDpadCenter() {
    	// Confirms an in-play choice with the centre key, advancing directly or through a
    	// fade-out. Setting PLAYING repeats the current state, so it triggers no reset.
    	if(gameState == GAMESTATE_PLAYING && messageBoxActor.isMessageEndFlg() && scenarioEventInfo.isSelect() && selectButtonGroupActor.isEnable()) {
    			//選択肢による遷移
                if(scenarioEventInfo.getFadeout()){
                	fadeOutMode = true;
                }else{
                    scenarioEventInfo.setUpdateflg(true);
                    changeGameState(GAMESTATE_PLAYING);
                }
    	}
    }
    
    /**
     * キー入力
     */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed on press and opens the exit dialog on release. Up and down move the
        // choice selection with wrap-around: with 2 buttons, Up from 1 goes to 2 and Down from 2
        // goes back to 1. While fadeOutMode is set, every key is ignored but reported as handled.
        boolean ret = true;
    	if(!fadeOutMode) {
            if( event.getAction() == KeyEvent.ACTION_DOWN){
                switch (event.getKeyCode()){
	                case KeyEvent.KEYCODE_BACK:
	                	// 何もしない
	                	return ret;
	            }
	        }
	    	if( event.getAction() == KeyEvent.ACTION_UP){
	    		switch (event.getKeyCode()){
	    		case KeyEvent.KEYCODE_BACK:
        			dialog = createGameEndDialog();
				    dialog.show();
	    			return ret;
	                case KeyEvent.KEYCODE_DPAD_UP:
	                	if(scenarioEventInfo.isSelect() && selectButtonGroupActor.isEnable()) {
	                		int buttonsuu = selectButtonGroupActor.getButtonSuu();
	                		int selectButton = selectButtonGroupActor.getSelectButton();
			                if(selectButton > 1 && buttonsuu != 1) {
		        				selectButtonGroupActor.setSelectButton(selectButton -1);
			                } else {
		        				selectButtonGroupActor.setSelectButton(buttonsuu);
			                }
	                	}
	                	return ret;
	                case KeyEvent.KEYCODE_DPAD_DOWN:
	                	if(scenarioEventInfo.isSelect() && selectButtonGroupActor.isEnable()) {
	                		int buttonsuu = selectButtonGroupActor.getButtonSuu();
	                		int selectButton = selectButtonGroupActor.getSelectButton();
			                if(selectButton < buttonsuu && buttonsuu !=1 ) {
			                	selectButtonGroupActor.setSelectButton(selectButton +1);
			                } else {
		        				selectButtonGroupActor.setSelectButton(1);
			                }
	                	}
	                	return ret;
	                case KeyEvent.KEYCODE_DPAD_CENTER:
	                	pressKeyDpadCenter(); 
	                	return ret;
	                // Space toggles the option panel in PLAYING; closing the panel also hides the
	                // history view.
	                case KeyEvent.KEYCODE_SPACE:
	                	if(gameState == GAMESTATE_PLAYING) {
	                    	if (!optionViewActor.isEnable()) {
	        					optionViewActor.setEnable(true);
	        				} else {
		            			if(rirekiViewActor.isEnable()) {
		                			rirekiViewActor.setEnable(false);
		            			}
	        					optionViewActor.setEnable(false);
	        				}
	                	}
	                	return ret;
	    		}
			}
            // Keys not handled above go to the default handling, and its result is returned.
            ret = super.dispatchKeyEvent(event);
		}
        return ret;
    }
    
    /**
     * Only records the state; the reset that goes with a change happens in the next update.
     */
    private void changeGameState(int game_state) {
      gameState = game_state;
    }
    
    /**
     * While fadeOutMode is set, darkens the screen by drawing black with a rising alpha, and
     * returns true on the call that reaches full opacity. The alpha grows by 0.125 per call, so
     * from 0 it takes 8 calls. The frame time is 55 ms during the fade and 111 ms once it
     * completes. When fadeOutMode is false, nothing is drawn and false is returned.
     */
    private boolean glFadeOut(GL10 gl,int frameCount) {
    	boolean faded = false;
    	
		if (fadeOutMode) {
	        // アルファブレンドを有効にします
	        gl.glEnable(GL10.GL_BLEND);
	        // ブレンド方法を指定します
	        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        // テクスチャー合成方法を変更します
	        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	        //フレームをいったん変更
	        gLRenderer.setFrameTime(55L);
		    // The value reaches 1.0 after eight steps. Only update on a state change, drawPlaying
		    // on a new event, or initializeTitleRtn sets it back to 0.
		    fdOutAlphaNum += 0.125f;
	        // The alpha is rounded half up to two decimals, so 0.125 becomes 0.13 and 0.375
	        // becomes 0.38.
	        gl.glColor4f(1.0f, 1.0f, 1.0f,new BigDecimal(String.valueOf(fdOutAlphaNum)).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
	        haikeiViewActor.draw(gl, getTexID(gl, "black"));
	        // アルファブレンドを無効にします
	        gl.glDisable(GL10.GL_BLEND);
	        
	        // At full opacity the texture mode goes back to GL_REPLACE; the callers clear
	        // fadeOutMode themselves.
	        if(fdOutAlphaNum >= 1.0f) {
	          	//フレームをもとに戻す
	        	gLRenderer.setFrameTime(111L);
	          	// テクスチャー合成方法を戻します
	      	    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);  
	      	    faded = true;
	        }
		}
		return faded;
    }
    
    /**
     * Every actor starts at (0,0), and update supplies positions and sizes each frame. Calling
     * this again discards all actor state, including history and fades.
     */
    private void createActorObject() {
    	haikeiViewActor = new HaikeiViewActor(this,0,0);
    	zengamenHaikeiViewActor = new HaikeiViewActor(this,0,0);
    	characterActor = new CharacterActor(this,0,0);
    	messageBoxActor = new MessageBoxActor(this,0,0);
    	glMessageViewActor = new GlMessageViewActor(this,0,0);
    	nameBoxActor = new NameBoxActor(this,0,0);
    	selectButtonGroupActor = new SelectButtonGroupActor(this,0,0);
    	optionButtonActor = new OptionButtonActor(this,0,0);
    	optionViewActor = new OptionViewActor(this,0,0);
    	rirekiViewActor = new RirekiViewActor(this,0,0);
    }
    
	/**
	 * タイトルロゴ画面へ戻るダイアログ Builder初期化
	 */
    private AlertDialog createTitleRtnAlertDialog() {
        // Yes queues the return: it sets the state to TITLE plus initializeTitleRtnFlg, which draw
        // turns into a full reset on its next frame. Because the dialog is not cancelable, Back
        // cannot dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(MotemoteGame.this);
        builder.setMessage(getString(R.string.dialog_mes_backtitle))
        .setIcon(R.drawable.icon)
        .setTitle(getString(R.string.dialog_title))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	changeGameState(GAMESTATE_TITLE);
                //イニシャライズルートン　色々初期化
            	initializeTitleRtnFlg = true;
            }
        })
        .setNegativeButton(getString(R.string.dialog_btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder.create();
    }
    
	/**
	 * ゲーム終了確認ダイアログ Builder初期化
	 */
    private AlertDialog createGameEndDialog() {
        
        // Yes sets gameEndFlg, and the next update finishes the activity; the dialog is not
        // cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon)
               .setTitle(getString(R.string.dialog_title))
               .setMessage(getString(R.string.dialog_mes_appfinish))
               .setCancelable(false)
               .setPositiveButton(getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                	gameEndFlg = true;
                }
               }) .setNegativeButton(getString(R.string.dialog_btn_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                }
               });
        return builder.create();
    }
    
	/**
	 * アンケートダイアログ Builder初期化
	 */
    private AlertDialog createTokutenDialog() {
        
        // The questionnaire button opens RsBrowserActivity with the user id. A RESULT_OK return
        // for request 100 restarts from INIT in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon)
               .setTitle(getString(R.string.dialog_title))
               .setMessage(getString(R.string.dialog_mes_special))
               .setCancelable(false)
               .setPositiveButton(getString(R.string.dialog_btn_questionnaire), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
           		//WEBビューを起動
           	    Intent intent = new Intent(MotemoteGame.this, RsBrowserActivity.class);
           	    intent.putExtra(GameConst.SUBSCRIBER_ID, user.getUserId());
                startActivityForResult(intent, 100);
                }
               }) .setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                }
               });
        return builder.create();
    }
    
	/**
	 * INFORMATIONダイアログ Builder初期化
	 */
    private AlertDialog createInfoDialog() {
        // Items 0 and 1 open Information with INFOMENU set to the item index; item 2 opens the
        // Language screen. Back has no listener and only closes the dialog.
        final CharSequence[] items = {getString(R.string.submenu_play), getString(R.string.submenu_chara_introduction), getString(R.string.submenu_chara_language)};
        
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Select Menu")
    	       .setPositiveButton("Back", null)
    	       .setItems(items, new DialogInterface.OnClickListener(){
    	            public void onClick(DialogInterface dialog, int item) {
                		if(item == 2) {
                			startActivityForResult(new Intent(MotemoteGame.this, Language.class), 0);
                			return;
                		}
                		Intent intent = new Intent(MotemoteGame.this, Information.class);
                		intent.putExtra("INFOMENU", item);
                		startActivityForResult(intent,0);
    	            }
    	       });
    	return builder.create();
    }
	
	/**
	 * イニシャライズルートン　色々初期化
	 */
	public void initializeTitleRtn() {
		//アクター作成
		createActorObject();
		
        // Setting preGameState to INIT makes the next update run its reset whenever gameState is
        // not INIT. The method also clears the history, resets player_insert_state and reloads
        // event "1" of chapterMap. Fresh tasks let each server step start again.
        preGameState = GAMESTATE_INIT;
		fdOutAlphaNum =0.0f;
		fadeOutMode = false;
		initializeTitleRtnFlg = false;
		
		//履歴初期化
		rirekiViewActor.initialize();
		//現在の進捗状況を更新する
		player_insert_state = 0;
	    // Event "1" is taken from whatever chapterMap holds, which is the last chapter read.
	    scenarioEventInfo.updateScenarioParameter("1", chapterMap);
	    
	    //非同期タスク初期化
        initTask = new ServerAccessAsyncTask(this);
        readScenarioTask = new ServerAccessAsyncTask(this);
        ninshoTask = new ServerAccessAsyncTask(this);
        versionCheckTask = new ServerAccessAsyncTask(this);
        dataSaveTask = new ServerAccessAsyncTask(this);
        downloadCheckTask = new ServerAccessAsyncTask(this);

    	
	}
	
    /**
     * Loads a texture once per name and reuses the cached id after that. A name listed in
     * imgNameList as name + ".png" is loaded with resource id 0; any other name takes its id from
     * drawableMap.
     */
    private int getTexID(GL10 gl, String gazouName) {
      int texid;
      Log.i("MotemoteGame", "getTexID>Start" + gazouName );
      if(!loadTextureMap.containsKey(gazouName)) {
    	int gazouid = 0;
    	if(imgNameList == null || !imgNameList.contains(gazouName + ".png")) {
    	  gazouid = ((Integer) drawableMap.get(gazouName)).intValue();
    	}
        texid = TextureLoader.loadTexture(gl, this, gazouid, gazouName);
        loadTextureMap.put(gazouName, texid);
      } else {
        texid = ((Integer)loadTextureMap.get(gazouName)).intValue();
      }
      Log.i("MotemoteGame", "getTexID>End" + gazouName );
      return texid;
    }
    
    /**
     * Refreshes the three character message entries in the default preferences for ShowMessage.
     * The entries are first blanked and committed. They are then filled with a random message and
     * image for the chapter before the current one, in the saved language.
     */
    private void updateMessage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GameConst.CHARACTERID_A, "");
        editor.putString(GameConst.CHARACTERID_B, "");
        editor.putString(GameConst.CHARACTERID_C, "");
		editor.commit();
        
        String now_scenario = user.getScenarioId();
        String now_chapter = user.getChapterId();
        
        //ユーザ情報からシナリオとチャプタがマッピングできた場合のみ発生させる
    	if(user.isParamNotEmpty(now_scenario) && user.isParamNotEmpty(now_chapter) ){
    	    SharedPreferences pref = this.getSharedPreferences("PREVIOUS_RESULT", MODE_PRIVATE);
    	    HashMap sltMap = (pref.getInt("lang", R.id.radiobutton_jp) == R.id.radiobutton_en) ? messageMapEn : messageMap;

    	    if(sltMap != null && sltMap.size() > 0) {
    	    	//現在のチャプタの1つ前のチャプタIDを使う
	            String chapterId = String.valueOf(Integer.parseInt(now_chapter) - 1);
	    	    // For chapter "3" the lookup uses "2", and the ending scenario uses "6". The
	    	    // prologue returns here, leaving the entries blank as already committed.
	    	    if(GameConst.SCENARIO_ENDING.equals(now_scenario)) {
	        	    chapterId = "6";
	        	} else if(GameConst.SCENARIO_PROLOGUE.equals(now_scenario)) {
	        		return;
	        	}
                HashMap charaAMap = (HashMap) sltMap.get(GameConst.CHARACTERID_A); 
        	    Map ret_a_map = getMessage(charaAMap, chapterId);
        	    if(ret_a_map != null) {
        			String chara_a_message = ret_a_map.get("Message").toString();
        			String chara_a_image = ret_a_map.get("Image").toString();
        			editor.putString(GameConst.CHARACTERID_A, user.replaceHeroineNameToUser(chara_a_message));
        			editor.putString(GameConst.CHARA_A_IMG, chara_a_image);
        	    }
                HashMap charaBMap = (HashMap) sltMap.get(GameConst.CHARACTERID_B); 
        	    Map ret_b_map = getMessage(charaBMap, chapterId);
        	    if(ret_b_map != null && ret_b_map.size() > 0) {
        			String chara_b_message = ret_b_map.get("Message").toString();
        			String chara_b_image = ret_b_map.get("Image").toString();
        	        editor.putString(GameConst.CHARACTERID_B, user.replaceHeroineNameToUser(chara_b_message));
        	        editor.putString(GameConst.CHARA_B_IMG, chara_b_image);
        	    }
                HashMap charaCMap = (HashMap) sltMap.get(GameConst.CHARACTERID_C); 
        	    Map ret_c_map = getMessage(charaCMap, chapterId);
        	    if(ret_c_map != null && ret_c_map.size() > 0) {
        			String chara_c_message = ret_c_map.get("Message").toString();
        			String chara_c_image = ret_c_map.get("Image").toString();
        			editor.putString(GameConst.CHARACTERID_C, user.replaceHeroineNameToUser(chara_c_message));
        			editor.putString(GameConst.CHARA_C_IMG, chara_c_image);
        	    }
    	        // The final commit writes all message and image entries together.
    	        editor.commit();
            }
    	}
    }  
    
    /**
     * Chooses one of the keys "1" to "5" at random within the chapter's entry (nextInt(5) gives 0
     * to 4, plus 1). Returns null when the character map, the chapter or the chosen key is missing
     * or empty.
     */
    private Map getMessage(HashMap charaMap, String chapterId) {
    	Map retMap = null;
    	if(charaMap != null && charaMap.size() > 0) {
    		HashMap chapterMap = (HashMap) charaMap.get(chapterId); 
    		if(chapterMap != null && chapterMap.size() > 0) {
    			Random ran = new Random();
    	        
	            int ranInt = ran.nextInt(5)+1;
	            HashMap messageValueMap = (HashMap) chapterMap.get(String.valueOf(ranInt)); 
	            if(messageValueMap != null && messageValueMap.size() > 0) {
		            retMap = new HashMap();
		    		String message = (String) messageValueMap.get("messageValue");
		    		String image = (String) messageValueMap.get("image");
	                retMap.put("Message", message);
	                retMap.put("Image", image);
	            }
    		}
    	}
    	return retMap;
    }
    
	/**
	 * 半角数字を全角数字に変換
	 * @param String s
	 * @return String sb
	 */
    private String hankakuToZenkaku(String s) {
        // Shifts ASCII digits into the full-width block as c − 0x30 + 0xFF10, so '7' (0x37)
        // becomes U+FF17. Other characters, such as '/' and ':', are kept as they are.
        StringBuffer sb = new StringBuffer(s); 
        for(int i=0; i<s.length(); i++) { 
            char c = s.charAt(i); 
            if(c >= '0' && c <= '9') { 
                sb.setCharAt(i, (char)(c - 0x30 + 0xff10)); 
            }
        } 
        return sb.toString();
    }
    
    /**
     * Activityとしてフォアグランドに戻ってきたタイミングで呼ばれます。
     */
    protected void onResume(){
      // Clearing the texture cache on return to the foreground makes every image load again
      // through getTexID.
      Log.i("MotemoteGame", "onResume");
      super.onResume();
      // ロード済みテクスチャーの管理情報をクリア
      loadTextureMap.clear();
    }
    /**
     * Activityとしてバックグランドに回ったタイミングで呼ばれます。
     */
    protected void onPause(){
      Log.i("MotemoteGame", "onPause");
      super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    public void onDestroy(){
      Log.i("MotemoteGame", "onDestroy");
      super.onDestroy();

    }
    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * ネット接続状態判断
     * @param context
     * @return boolean true = 接続有 false = 接続不可
     */
    public static boolean isConnected(Context context){

         // Returns true only when an active network exists and reports itself connected; no active
         // network gives false.
         ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo ni = cm.getActiveNetworkInfo();
         if (ni != null){
              return ni.isConnected();
         }else{
              return false;
         }
    }
    /**
     * Request 100 with OK restarts from INIT through the title-return reset. Request 200 canceled
     * turns the Downloader's ERR_MSG into either the out-of-memory or the general download error.
     * Request 400 canceled ends the game. Other requests, such as 0 and 300, are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//アンケート回答済みコールバック
       if(requestCode == 100 && resultCode == RESULT_OK) {
 	   	   changeGameState(GAMESTATE_INIT);
 	   	   initializeTitleRtnFlg = true;
       }
       if(requestCode == 200 && resultCode == RESULT_CANCELED) {
 	   	   String err_msg = (data != null) ? data.getStringExtra(GameConst.ERR_MSG) : null;
 	   	   if(err_msg != null && !"".equals(err_msg) && GameConst.KEKKACODE_OUT_MEMORY.equals(err_msg)) {
 	   		  glMessageViewActor.setMessage2(getString(R.string.out_memory_err_1));
 	   		  glMessageViewActor.setMessage3(getString(R.string.out_memory_err_2));
 	   		  glMessageViewActor.setMessage4(getString(R.string.out_memory_err_3));
 	   	   }else{
	 	   	   glMessageViewActor.setMessage2(getString(R.string.download_err_1));
	 	   	   glMessageViewActor.setMessage3(getString(R.string.download_err_2));
 	   	   }
 	   	   glMessageViewActor.setButtonTitle("OK");
		   changeGameState(GAMESTATE_ERROR);
      }
      //プレイヤー登録画面からコールバック(プレイヤー登録をキャンセルした場合は終了)
      if(requestCode == 400 && resultCode == RESULT_CANCELED) {
    	  finish();
      }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single menu item with id 0, which onOptionsItemSelected handles.
        menu.add(0, 0, 0, "Others");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        switch (item.getItemId()) {
        case 0:
            // Item 0 opens a market search through an ACTION_VIEW intent; every selection is
            // reported as handled.
            Uri uri = Uri
                    .parse("market://search?q=pub:\"Example%20Studio\"");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
            break;
        }
        
        return ret;
    }

}
