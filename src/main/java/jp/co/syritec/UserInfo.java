package jp.co.syritec;

import java.util.regex.Matcher;

import android.content.Context;

/**
 * Holds the player's progress: IDs, per-character points and end markers. All start as "" or 0,
 * never null.
 */
public class UserInfo {
	
	/**
	 * アプリのデータ保存用クラス
	 */

	// プレイヤー用のID
	private String userId = "";
	// プレイヤーの名前
	private String playerName = "";
	// シナリオ中でのScenarioID
	private String scenarioId = "";
	// シナリオ中でのChapterID
	private String chapterId ="";
	// 次回の公開日
	private String nextdate = "";
	// ややヤンデレのポイント
	private Integer charaAPoint = 0;
	// 妹・運動部のポイント
	private Integer charaBPoint = 0;
	// メガネ先輩・文化部のポイント
	private Integer charaCPoint = 0;
	// ややヤンデレの終了地点
	private Integer charaAEnd = 0;
	// 妹・運動部の終了地点
	private Integer charaBEnd = 0;
	// メガネ先輩・文化部の終了地点
	private Integer charaCEnd = 0;
	
	private Context context;
	
	// アンケートを表示するかどうか
	private boolean questionnaireFlg = false;
	
	/**
	 * The context is used only to read string resources in replaceHeroineNameToUser.
	 */
	public UserInfo(Context context){
		this.context = context;
	}
	
	/**
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId セットする userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return playerName
	 */
	public String getPlayerName() {
		return playerName;
	}
	/**
	 * @param playerName セットする playerName
	 */
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	/**
	 * パラメータが空でない場合にtrueを返す
	 */
	public boolean isParamNotEmpty(String param){
		boolean rtnFlg = false;
		// Returns true only for a non-null string of at least one character. Both null and "" give
		// false.
		if(param != null && param.length() > 0){
			rtnFlg = true;
		}
		return rtnFlg;
	}

	/**
	 * @return scenarioId
	 */
	public String getScenarioId() {
		return scenarioId;
	}

	/**
	 * @param scenarioId セットする scenarioId
	 */
	public void setScenarioId(String scenarioId) {
		this.scenarioId = scenarioId;
	}

	/**
	 * @return chapterId
	 */
	public String getChapterId() {
		return chapterId;
	}

	/**
	 * @param chapterId セットする chapterId
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * @return nextdate
	 */
	public String getNextdate() {
		return nextdate;
	}

	/**
	 * @param nextdate セットする nextdate
	 */
	public void setNextdate(String nextdate) {
		this.nextdate = nextdate;
	}

	/**
	 * @return charaAPoint
	 */
	public Integer getCharaAPoint() {
		return charaAPoint;
	}

	/**
	 * @param charaAPoint セットする charaAPoint
	 */
	public void setCharaAPoint(Integer charaAPoint) {
		this.charaAPoint = charaAPoint;
	}

	/**
	 * @return charaBPoint
	 */
	public Integer getCharaBPoint() {
		return charaBPoint;
	}

	/**
	 * @param charaBPoint セットする charaBPoint
	 */
	public void setCharaBPoint(Integer charaBPoint) {
		this.charaBPoint = charaBPoint;
	}

	/**
	 * @return charaCPoint
	 */
	public Integer getCharaCPoint() {
		return charaCPoint;
	}

	/**
	 * @param charaCPoint セットする charaCPoint
	 */
	public void setCharaCPoint(Integer charaCPoint) {
		this.charaCPoint = charaCPoint;
	}

	/**
	 * @return charaAEnd
	 */
	public Integer getCharaAEnd() {
		return charaAEnd;
	}

	/**
	 * @param charaAEnd セットする charaAEnd
	 */
	public void setCharaAEnd(Integer charaAEnd) {
		this.charaAEnd = charaAEnd;
	}

	/**
	 * @return charaBEnd
	 */
	public Integer getCharaBEnd() {
		return charaBEnd;
	}

	/**
	 * @param charaBEnd セットする charaBEnd
	 */
	public void setCharaBEnd(Integer charaBEnd) {
		this.charaBEnd = charaBEnd;
	}

	/**
	 * @return charaCEnd
	 */
	public Integer getCharaCEnd() {
		return charaCEnd;
	}

	/**
	 * @param charaCEnd セットする charaCEnd
	 */
	public void setCharaCEnd(Integer charaCEnd) {
		this.charaCEnd = charaCEnd;
	}

	/**
	 * メッセージ内のヒロイン名称をユーザネームに交換する
	 * @param msg
	 * @return
	 */
	public String replaceHeroineNameToUser(String msg){
		String rtnMsg = null;
		
		if( msg != null ){
			// replaceAll reads the hiroin resource string as a regex pattern. quoteReplacement
			// keeps any $ or \ in playerName literal, so they are not read as group references.
			rtnMsg = msg.replaceAll(context.getString(R.string.hiroin), Matcher.quoteReplacement(playerName));
		} else{
			// A null message returns the placeholder text itself rather than null.
			rtnMsg = context.getString(R.string.hiroin);
		}
				
		return rtnMsg;
	}

	/**
	 * @return questionnaireFlg
	 */
	public boolean isQuestionnaireFlg() {
		return questionnaireFlg;
	}

	/**
	 * @param questionnaireFlg セットする questionnaireFlg
	 */
	public void setQuestionnaireFlg(boolean questionnaireFlg) {
		this.questionnaireFlg = questionnaireFlg;
	}
}
