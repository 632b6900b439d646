/*
 * Holds the parameters of one scenario event, loaded from a chapter map that is keyed by event ID
 * and whose values are maps of parameter name to value. updateScenarioParameter clears every field
 * through initScenarioParameter and then copies only the keys that are present. An absent key
 * therefore keeps its cleared default: null for strings, false for flags, and the empty string for
 * the three message lines. Callers read the result through getters, using a 0-based index for
 * choice points and a 1-based button number for the next event of a choice.
 */
package jp.co.syritec;

import java.util.HashMap;

public class ScenarioXMLInfo {
	/**
	 * Compared with the trimmed text of a flag value in isStringTrue, so the match is
	 * case-sensitive.
	 */
	private final String TRUE = "true";
	/**
	 * Returned by getNextevent(int) when the button number has no matching choice slot.
	 */
	public static final String EVENT_ERROR = "EVENT_ERROR";

	/**
	 * Set together with nowEventID to the loaded ID; both stay null when the ID is the end event
	 * or has no entry in the chapter map.
	 */
	private String eventID;
	// 一つ前に表示されたイベントID
	private String prevEventID;
	// 現在表示されたイベントID
	private String nowEventID;
	// ストーリーを更新しているかのフラグ
	private boolean updateflg = false;
	// 背景画像
	private String haikei;
	// キャラクター画像
	private String chara;
	// キャラクターの名前
	private String charaName;

	/**
	 * Copied from the "subchara" key when present, otherwise null.
	 */
	private String subchara;
	// 立ち過去画像を表示し続けるかのフラグ
	private boolean stillfadein;
	// ストーリー表示時にフェードイン処理をするかのフラグ
	private boolean fadein;
	// ストーリー表示時にフェードアウト処理をするかのフラグ
	private boolean fadeout;
	// 次のイベントID(次にストーリーを表示したいイベントID)
	private String nextevent;
	// メッセージ表示フラグ
	private boolean message;
	// ストーリーのメッセージ1
	private String message1;
	// ストーリーのメッセージ2
	private String message2;
	// ストーリーのメッセージ3
	private String message3;
	// 選択肢選択のフラグ
	private boolean select;
	// 選択肢メッセージ1
	private String selectMsg1;
	// 選択肢メッセージ2
	private String selectMsg2;
	// 選択肢点数
	private String[] selectpoint = new String[2];
	// 選択肢ごとの次のイベントID
	private String[] selectevent = new String[2];

	private String nextchapter;

	/**
	 * XMLの読み込み時にメンバ変数を初期化
	 */
	public void initScenarioParameter() {
		// ストーリを更新していない状態に変更
		updateflg = false;

		// prevEventID is left out of this reset, so it keeps whatever a caller last set through
		// its setter across every reload.
		nowEventID = null;
		eventID = null;
		haikei = null;
		chara = null;
		subchara = null;
		charaName = null;
		stillfadein = false;
		fadein = false;
		fadeout = false;
		nextevent = null;
		message = false;
		message1 = null;
		message2 = null;
		message3 = null;
		select = false;
		selectMsg1 = null;
		selectMsg2 = null;
		// Fresh two-slot arrays replace the old ones, so both slots read null until an event fills
		// them.
		selectpoint = new String[2];
		selectevent = new String[2];
		nextchapter = null;
	}

	/**
	 * XMLから読み込んだチャプター情報からイベントIDに対応する内容でメンバ変数を更新
	 * 
	 * @param eventid
	 *            イベントID
	 * @param chapterMap
	 *            イベントIDごとのパラメータ
	 */
	public void updateScenarioParameter(String eventid, HashMap chapterMap) {
		// 一旦全ての変数を初期化
		this.initScenarioParameter();
		// ストーリー終了のイベントID
		if (!GameConst.EVENT_END.equals(eventid)) {
			// nullの場合はXMLの読み込みミス(前のイベントID、次のイベントIDなどが間違っている)なので初期化した内容のまま
			// 現在実行中のイベントID
			HashMap nowEventMap = (HashMap) chapterMap.get(eventid);
			// Null means the ID has no entry in the chapter map, and every field keeps the values
			// initScenarioParameter just cleared; for the end event the lookup is skipped and the
			// result is the same.
			if (null != nowEventMap) {
				// 各変数を更新
				eventID = eventid;
				nowEventID = eventid;
				// Unlike the other keys, "haikei" is read without a null check, so the event map
				// must hold it; a missing value raises NullPointerException from toString.
				haikei = nowEventMap.get("haikei").toString();
				if (null != nowEventMap.get("chara")) {
					chara = nowEventMap.get("chara").toString();
				}
				if (null != nowEventMap.get("subchara")) {
					subchara = nowEventMap.get("subchara").toString();
				}
				if (null != nowEventMap.get("charaname")) {
					charaName = nowEventMap.get("charaname").toString();
				}
				if (null != nowEventMap.get("stillfadein")) {
					stillfadein = isStringTrue(nowEventMap.get("stillfadein"));
				}
				// Flags go through isStringTrue, which turns a missing key into false; for example
				// " true " sets fadein, while "TRUE" leaves it false.
				fadein = isStringTrue(nowEventMap.get("fadein"));
				fadeout = isStringTrue(nowEventMap.get("fadeout"));
				if (null != nowEventMap.get("nextevent")) {
					nextevent = nowEventMap.get("nextevent").toString();
				}
				message = isStringTrue(nowEventMap.get("message"));
				if (null != nowEventMap.get("message1")) {
					message1 = nowEventMap.get("message1").toString();
				}else {
					// A missing message line becomes the empty string rather than null, so an
					// event with only message1 gives "" for message2 and message3.
					message1 = "";
				}
				if (null != nowEventMap.get("message2")) {
					message2 = nowEventMap.get("message2").toString();
				}else {
					message2 = "";
				}
				if (null != nowEventMap.get("message3")) {
					message3 = nowEventMap.get("message3").toString();
				}else {
					message3 = "";
				}
				select = isStringTrue(nowEventMap.get("select"));
				if (null != nowEventMap.get("selectmsg1")) {
					selectMsg1 = nowEventMap.get("selectmsg1").toString();
				}
				if (null != nowEventMap.get("selectmsg2")) {
					selectMsg2 = nowEventMap.get("selectmsg2").toString();
				}

				if (null != nowEventMap.get("selectevent1")) {
					// The numbered keys map to 0-based slots, selectevent1 to index 0 and
					// selectevent2 to index 1, which getNextevent(int) reads back for button
					// numbers 1 and 2.
					selectevent[0] = nowEventMap.get("selectevent1").toString();
				}

				if (null != nowEventMap.get("selectevent2")) {
					selectevent[1] = nowEventMap.get("selectevent2").toString();
				}

				if (null != nowEventMap.get("selectpoint1")) {
					selectpoint[0] = nowEventMap.get("selectpoint1").toString();
				}
				if (null != nowEventMap.get("selectpoint2")) {
					selectpoint[1] = nowEventMap.get("selectpoint2").toString();

				}
				if (null != nowEventMap.get("nextchapter")) {
					nextchapter = nowEventMap.get("nextchapter").toString();
				}

			}

			// ストーリーを更新していない状態に変更
			updateflg = false;
		}
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public String getHaikei() {
		return haikei;
	}

	public void setHaikei(String haikei) {
		this.haikei = haikei;
	}

	public String getChara() {
		return chara;
	}

	public void setChara(String chara) {
		this.chara = chara;
	}

	public String getCharaName() {
		return charaName;
	}

	public void setCharaName(String charaName) {
		this.charaName = charaName;
	}

	public boolean getStillfadein() {
		return stillfadein;
	}

	public void setStillfadein(boolean stillfadein) {
		this.stillfadein = stillfadein;
	}

	public boolean getFadein() {
		return fadein;
	}

	public void setFadein(boolean fadein) {
		this.fadein = fadein;
	}

	public boolean getFadeout() {
		return fadeout;
	}

	public void setFadeout(boolean fadeout) {
		this.fadeout = fadeout;
	}

	public String getNextevent() {
		return nextevent;
	}

	public void setNextevent(String nextevent) {
		this.nextevent = nextevent;
	}

	public boolean getMessage() {
		return message;
	}

	public void setMessage(boolean message) {
		this.message = message;
	}

	public String getMessage1() {
		return message1;
	}

	public void setMessage1(String message1) {
		this.message1 = message1;
	}

	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	public String getMessage3() {
		return message3;
	}

	public void setMessage3(String message3) {
		this.message3 = message3;
	}

	public String getPrevEventID() {
		return prevEventID;
	}

	public void setPrevEventID(String prevEventID) {
		this.prevEventID = prevEventID;
	}

	public String getNowEventID() {
		return nowEventID;
	}

	public void setNowEventID(String nowEventID) {
		this.nowEventID = nowEventID;
	}

	public boolean isUpdateflg() {
		return updateflg;
	}

	public void setUpdateflg(boolean updateflg) {
		this.updateflg = updateflg;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getSelectMsg1() {
		return selectMsg1;
	}

	public void setSelectMsg1(String selectMsg1) {
		this.selectMsg1 = selectMsg1;
	}

	public String getSelectMsg2() {
		return selectMsg2;
	}

	public void setSelectMsg2(String selectMsg2) {
		this.selectMsg2 = selectMsg2;
	}

	public String getSelectpoint(int arrayIndex) {
		// Takes a 0-based index: 0 and 1 return the stored point, which is null if the event had
		// no such key, and an index of 2 or more returns the empty string; for example
		// getSelectpoint(2) fails the test 1 >= 2 and yields "".
		String rtn = "";
		if (selectpoint.length - 1 >= arrayIndex) {
			rtn = selectpoint[arrayIndex];
		}
		return rtn;
	}

	public String getSubchara() {
		return subchara;
	}

	public void setSubchara(String subchara) {
		this.subchara = subchara;
	}

	public String getNextchapter() {
		return nextchapter;
	}

	public void setNextchapter(String nextchapter) {
		this.nextchapter = nextchapter;
	}

	public String getNextevent(int touchSelectButtonNumber) {
		// Takes a 1-based button number: 1 returns selectevent[0] and 2 returns selectevent[1],
		// which may be null if not loaded; 0, or a number above the array length such as 3 (2 <
		// 3), returns EVENT_ERROR.
		String rtn = EVENT_ERROR;
		if (touchSelectButtonNumber == 0
				|| selectevent.length < touchSelectButtonNumber) {
			// 不正な選択肢が呼ばれたのでエラー
		} else {
			rtn = selectevent[touchSelectButtonNumber - 1];
		}
		return rtn;
	}

	/**
	 * パラメータのnull、空チェック
	 * 
	 * @param param
	 *            パラメータ
	 * @return パラメータ有効の場合はtrue
	 */
	public boolean isParamNotEmpty(String param) {
		// Null and "" give false; any other string, even a single space, gives true, because only
		// the length is checked.
		return null != param && param.length() > 0;
	}

	/**
	 * XMLで指定されたパラメータ(true/false)がtrueか判定
	 * 
	 * @param param
	 *            true/false
	 * @return　trueの場合はtrue
	 */
	private boolean isStringTrue(Object param) {
		// toString is applied to whatever object the map holds, and the result is trimmed before
		// the comparison.
		return null != param && TRUE.equals(param.toString().trim());
	}
}
