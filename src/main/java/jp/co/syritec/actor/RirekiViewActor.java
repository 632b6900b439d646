/*
 * Keeps a conversation history and shows it as a paged view. addRirekiList stores each entry as a
 * four-slot array holding a character name and three messages. The first drawRireki run while
 * resultRirekiList is empty splits the stored entries into pages of lines; that call and every
 * later one draws the page chosen by rirekiPageEvent, with a navigation label and an "n/total"
 * counter. isTouch maps touches on the left or right half to the next or previous event, which a
 * caller passes to setRirekiPageEvent before the next drawRireki. drawRireki then sets the event
 * to EVENT_RIREKI_PAGE_NOW, so each page turn happens once.
 */
package jp.co.syritec.actor;

import android.graphics.Paint;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.GameConst;
import jp.co.syritec.MotemoteGame;
import jp.co.syritec.graphics.spritetext.LabelMaker;
import jp.co.syritec.texture.TextureDrawer;

/**
 * 履歴画面
 */
public class RirekiViewActor extends ActorBase{

	/**
	 * Created by the first drawRireki; each later call shuts it down and initializes it again
	 * before adding labels.
	 */
	private LabelMaker labels;
	// テクスチャ幅
	private int textureWidth = 0;
	// テクスチャ高さ
	private int textureHeight = 0;
	// 表示可否
	private boolean enable = false;
	private Paint labelPaint = new Paint();

	/**
	 * Raw entries in insertion order, each a String[4] indexed by the RIREKI_*_IDX constants.
	 */
	ArrayList rirekiList = new ArrayList();
	/**
	 * Pages built from rirekiList, each an ArrayList of String lines. It is built only while
	 * empty, so entries added later appear only after initialize clears it or setResultRirekiList
	 * replaces it.
	 */
	ArrayList resultRirekiList = new ArrayList();
	int rirekiPageIdx = 0;
	private static int RIREKI_CHARA_NAME_IDX = 0;
	private static int RIREKI_MESSAGE1_IDX = 1;
	private static int RIREKI_MESSAGE2_IDX = 2;
	private static int RIREKI_MESSAGE3_IDX = 3;
	/**
	 * drawRireki handles these events as follows: NEW jumps to the last page, NEXT and PREV move
	 * one page within bounds, and NOW keeps the current page.
	 */
	public static int EVENT_RIREKI_PAGE_NEW = 0;
	public static int EVENT_RIREKI_PAGE_NEXT = 1;
	public static int EVENT_RIREKI_PAGE_PREV = 2;
	public static int EVENT_RIREKI_PAGE_NOW = 3;
	
	private int rirekiPageEvent = EVENT_RIREKI_PAGE_NEW;

	/**
	 * drawRireki picks one of these labels depending on whether pages exist on each side of the
	 * current page.
	 */
	private static String LABEL_RIREKI_PAGE_NEXT = "　 |前>";
	private static String LABEL_RIREKI_PAGE_PREV = "<次|　 ";
	private static String LABEL_RIREKI_PAGE_PREV_NEXT = "<次|前>";

	private MotemoteGame motemoteGame;

	public RirekiViewActor(MotemoteGame motemoteGame, int x, int y) {
		super(x,y,0.0f,true);
		this.motemoteGame = motemoteGame;
		initialize();
	}
	
	/**
	 * 描画
	 * @param gl
	 * @param tex_id
	 */
	public void draw(GL10 gl, int tex_id) {
		// 透過処理
		gl.glEnable(GL10.GL_BLEND);
        // Alpha 0.6 makes the background translucent; blending is switched on and off even while
        // the view is disabled.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f);

		if (this.isEnable()) {
			TextureDrawer.drawTexture(gl, tex_id, this.x, this.y, textureWidth, textureHeight, 0f, 1f, 1f);
		}
        gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Does nothing while disabled; otherwise each call rebuilds every label for the current page.
	 */
	public void drawRireki(GL10 gl) {
		if (this.isEnable()) {
			int textsize = GameConst.L_TEXT_SIZE;
			labelPaint.setTextSize(textsize); //TextSize設定
			float labelHeight =  - labelPaint.ascent() + labelPaint.descent();
			// The large size is kept only if 15 lines at 1.5 times the line height fit the
			// texture; e.g. a 30 px line gives 675, so a 600 px texture switches to the small
			// size.
			if (labelHeight * 1.5 * 15 > textureHeight)  {
				// テキストサイズ変更
				textsize = GameConst.S_TEXT_SIZE;
				labelPaint.setTextSize(textsize);
				labelHeight =  - labelPaint.ascent() + labelPaint.descent();
			}
			labelPaint.setAntiAlias(true);
			labelPaint.setARGB(255, 0, 0, 0); //色コード

			// Top offset for drawing; it grows by labelHeight before the page lines and again
			// after each one, moving each line one line-height lower.
			float spaceHeight = (motemoteGame.getDisplayHeight() - textureHeight) * 1.2f;
			float rirekiViewHeight = textureHeight - spaceHeight - (textureHeight * OptionViewActor.OPTION_VIEW_PROPORTION);
			// Lines per page: e.g. a 450 px view with a 30 px line gives round(15) - 3 = 12.
			int maxGyouCount =  Math.round(rirekiViewHeight / labelHeight) - 3;

			if (labels != null) {
				labels.shutdown(gl);
			}
			else {
				labels = new LabelMaker(true, textureWidth, textureHeight);
			}
			labels.initialize(gl);
			String prevCharaName = "";
			// idx counts the lines on the current page; a page is closed into resultRirekiList as
			// soon as idx reaches maxGyouCount, and idx then resets to 0.
			if (resultRirekiList.size() == 0) {
				ArrayList resultList = new ArrayList();
				int idx = 0;
				for (int rirekiListIdx=0;rirekiList.size() > rirekiListIdx;rirekiListIdx++) {
					// ページ追加処理
					if (idx == 0) {
						// Each page opens with an empty string that idx does not count, so a full
						// page holds maxGyouCount + 1 strings.
						resultList.add("");
					}
					String[] strRireki = (String[]) rirekiList.get(rirekiListIdx);
					// A name line, with ":" appended, is added only for a non-empty name that
					// differs from the previous one, so consecutive entries by one character share
					// a heading.
					if (strRireki[RIREKI_CHARA_NAME_IDX] != null  && ! strRireki[RIREKI_CHARA_NAME_IDX].equals(prevCharaName)
						&& strRireki[RIREKI_CHARA_NAME_IDX].length() != 0 && idx < maxGyouCount) {
						// キャラクターが変わって、キャラクター名がある場合

						if (idx != 0) {
							// A blank line separates a new speaker from earlier lines; it counts
							// toward the limit and can itself close the page.
							resultList.add("");
							idx++;
							if (maxGyouCount ==  idx) {
								// 該当のページが空行で終わってる場合
								idx = 0;
								resultRirekiList.add(resultList);
								resultList = new ArrayList();
							}
						}
						resultList.add(strRireki[RIREKI_CHARA_NAME_IDX] + ":");
						prevCharaName = strRireki[RIREKI_CHARA_NAME_IDX];
						idx++;
						if (maxGyouCount ==  idx) {
							// ページの行数が上限に達した場合
							idx = 0;
							resultRirekiList.add(resultList);
							resultList = new ArrayList();
						}
					}
					// Empty message slots take no line.
					if (strRireki[RIREKI_MESSAGE1_IDX].length() != 0 && idx < maxGyouCount) {
						resultList.add(strRireki[RIREKI_MESSAGE1_IDX]);
						idx++;
						if (maxGyouCount ==  idx) {
							// ページの行数が上限に達した場合
							idx = 0;
							resultRirekiList.add(resultList);
							resultList = new ArrayList();
						}
					}
					if (strRireki[RIREKI_MESSAGE2_IDX].length() != 0 && idx < maxGyouCount) {
						resultList.add(strRireki[RIREKI_MESSAGE2_IDX]);
						idx++;
						if (maxGyouCount ==  idx) {
							// ページの行数が上限に達した場合
							idx = 0;
							resultRirekiList.add(resultList);
							resultList = new ArrayList();
						}
					}
					if (strRireki[RIREKI_MESSAGE3_IDX].length() != 0 && idx < maxGyouCount) {
						resultList.add(strRireki[RIREKI_MESSAGE3_IDX]);
						idx++;
						if (maxGyouCount ==  idx) {
							// ページの行数が上限に達した場合
							idx = 0;
							resultRirekiList.add(resultList);
							resultList = new ArrayList();
						}
					}
				}
				// Stores the last, partly filled page.
				if (resultList.size() != 0) {
					resultRirekiList.add(resultList);
				}
				rirekiPageIdx = 0;
			}
			ArrayList pageList = new ArrayList();
			if (rirekiPageEvent == EVENT_RIREKI_PAGE_NEW){
				if (resultRirekiList.size() != 0){
					// With no history the index stays 0.
					rirekiPageIdx = resultRirekiList.size()-1;
				}
			} else if (rirekiPageEvent == EVENT_RIREKI_PAGE_NEXT){
				if ((resultRirekiList.size()-1) > rirekiPageIdx && resultRirekiList.size() != 0) {
					rirekiPageIdx++;
				}
			} else if (rirekiPageEvent == EVENT_RIREKI_PAGE_PREV){
				if (rirekiPageIdx != 0) {
					rirekiPageIdx--;
				}
			}
			String labelTugiMae = "";
			// No label is chosen when there is one page or none.
			if (rirekiPageIdx == 0 && resultRirekiList.size() > 1) {
				labelTugiMae = LABEL_RIREKI_PAGE_PREV;
			} else if (rirekiPageIdx > 0 && (resultRirekiList.size()-1) > rirekiPageIdx) {
				labelTugiMae = LABEL_RIREKI_PAGE_PREV_NEXT;
			} else if (rirekiPageIdx > 0 && (resultRirekiList.size()-1) == rirekiPageIdx) {
				labelTugiMae = LABEL_RIREKI_PAGE_NEXT;
			}
			// E.g. the third of five pages reads "3/5"; with no pages it reads "1/0".
			String pagecounter = Integer.toString(rirekiPageIdx+1) + "/" + Integer.toString(resultRirekiList.size());
			
	        labels.beginAdding(gl);
			int labelPrev = labels.add(gl, labelTugiMae, labelPaint);
			int pagecount = labels.add(gl, pagecounter, labelPaint);
	        labels.endAdding(gl);

	        // Both labels share one row at getY() * 1.9 - spaceHeight; the navigation label is
	        // centred on getX(), and the counter sits at getX() * 1.8 less half the navigation
	        // label's width.
	        labels.beginDrawing(gl, textureWidth, textureHeight);
	        // ページ送り
	        labels.draw(gl, Math.round(getX() - (labelPaint.measureText(labelTugiMae) / 2)),
	        		Math.round((getY() * 1.9f) - spaceHeight),
	         		labelPrev);
	        // ページカウンター
	        labels.draw(gl, Math.round((getX() * 1.8) - labelPaint.measureText(labelTugiMae) / 2),
	        		Math.round((getY() * 1.9f) - spaceHeight),
	         		pagecount);
	        labels.endDrawing(gl);

	        
			spaceHeight = spaceHeight + labelHeight;
			// Consumes the event, so later frames redraw the same page until a new event is set.
			rirekiPageEvent = EVENT_RIREKI_PAGE_NOW;

			// With no history there is no page, and an empty page is drawn.
			if (resultRirekiList.size() != 0) {
				pageList = (ArrayList) resultRirekiList.get(rirekiPageIdx);
			}
			//ラベル作成
			ArrayList labelAddList = new ArrayList();
	        // The page lines are added as a second batch, after the navigation labels are drawn.
	        labels.beginAdding(gl);
	        int size = pageList.size();
	        for (int i=0;i<size;i++) {
	    		int labelAdd = labels.add(gl, (String) pageList.get(i), labelPaint);
	    		labelAddList.add(labelAdd);
	        }
	        labels.endAdding(gl);

	        labels.beginDrawing(gl, textureWidth, textureHeight);
	        
	        // 履歴描画
	        for (int i=0;i<size;i++) {
	             // Lines are left-aligned at a tenth of getX().
	             labels.draw(gl, Math.round(getX() *0.1f),
	            		 Math.round((getY() * 1.9f) - spaceHeight),
	             		(Integer) labelAddList.get(i));
	             spaceHeight = spaceHeight + labelHeight;
	        }
	        labels.endDrawing(gl);
		}
	}

	/**
	 * 初期化
	 */
	public void initialize() {
		// Clearing both lists makes the next drawRireki paginate only entries added after this
		// call.
		textureWidth = 0;
		textureHeight = 0;
		rirekiList.clear();
		resultRirekiList.clear();
		// A fresh Paint drops the text size and colour set by drawRireki; the LabelMaker is kept.
		labelPaint = new Paint();
		rirekiPageIdx = 0;
		enable = false;
		// The next draw opens on the last page.
		rirekiPageEvent = EVENT_RIREKI_PAGE_NEW;
	}

	/**
	 * @return textureWidth
	 */
	public int getTextureWidth() {
		return textureWidth;
	}

	/**
	 * @param textureWidth セットする textureWidth
	 */
	public void setTextureWidth(int textureWidth) {
		this.textureWidth = textureWidth;
	}

	/**
	 * @return textureHeight
	 */
	public int getTextureHeight() {
		return textureHeight;
	}

	/**
	 * @param textureHeight セットする textureHeight
	 */
	public void setTextureHeight(int textureHeight) {
		this.textureHeight = textureHeight;
	}

	/**
	 * 有効(表示)
	 */
	public void setEnable(boolean enableflg) {
		this.enable = enableflg;
	}

	/**
	 * 有効(表示)、無効(非表示)の判断をします。
	 */
	public boolean isEnable() {
		return this.enable;
	}

	/**
	 * 履歴リストに追加します。
	 * @param chara キャラクター名
	 */
	public void addRirekiList(String chara, String message1,String message2,String message3) {
		String[] rirekiMessage = new String[4];
		// Null and empty arguments are both stored as "", so drawRireki needs only length checks
		// on the message slots.
		if (chara != null && !"".equals(chara) ){
			rirekiMessage[RIREKI_CHARA_NAME_IDX] = chara;
		} else {
			rirekiMessage[RIREKI_CHARA_NAME_IDX] = "";
		}
		
		if (message1 != null && !"".equals(message1) ){
			rirekiMessage[RIREKI_MESSAGE1_IDX] = message1;
		} else {
			rirekiMessage[RIREKI_MESSAGE1_IDX] = "";
		}
		
		if (message2 != null && !"".equals(message2)) {
			rirekiMessage[RIREKI_MESSAGE2_IDX] = message2;
		} else {
			rirekiMessage[RIREKI_MESSAGE2_IDX] = "";
		}
		
		if (message3 != null && !"".equals(message3)) {
			rirekiMessage[RIREKI_MESSAGE3_IDX] = message3;
		} else {
			rirekiMessage[RIREKI_MESSAGE3_IDX] = "";
		}
		rirekiList.add(rirekiMessage);
	}

	/**
	 * @return resultRirekiList
	 */
	public ArrayList getResultRirekiList() {
		return resultRirekiList;
	}

	/**
	 * @param resultRirekiList セットする resultRirekiList
	 */
	public void setResultRirekiList(ArrayList resultRirekiList) {
		// An empty list makes the next drawRireki rebuild pages from rirekiList; a non-empty list
		// is shown as given.
		this.resultRirekiList = resultRirekiList;
	}

	/**
	 * タッチされたページ送りのイベントを取得します。
	 * @return タッチされたイベント　0は対象外
	 */
	public int isTouch(float touchX, float touchY) {
		int rtn = 0;
        float textureWidthDiv2 = textureWidth  / 2.0f ;
        // Measures from the display height to turn the view's y into touch coordinates. The band
        // runs from half a texture above the centre to half below, less OPTION_VIEW_PROPORTION of
        // the texture height.
        float y1 = motemoteGame.getDisplayHeight() - this.y - textureHeight / 2;
        float y2 = motemoteGame.getDisplayHeight() - this.y + textureHeight / 2 - (textureHeight * OptionViewActor.OPTION_VIEW_PROPORTION);
        float leftX1 = 0;
        float leftX2 = textureWidthDiv2;
        float rightX1 = textureWidthDiv2;
        float rightX2 = textureWidthDiv2 * 2.0f;

        // The left half gives the next event and the right half the previous one. At exactly
        // textureWidth / 2 neither strict test holds, so 0 is returned, the same value as
        // EVENT_RIREKI_PAGE_NEW.
        if (leftX1 < touchX && touchX < leftX2 && y1 < touchY && touchY < y2) {
        	rtn = EVENT_RIREKI_PAGE_NEXT;
        }
        if (rightX1 < touchX && touchX < rightX2 && y1 < touchY && touchY < y2) {
        	rtn = EVENT_RIREKI_PAGE_PREV;
        }

		return rtn;
	}

	/**
	 * @return rirekiPageEvent
	 */
	public int getRirekiPageEvent() {
		return rirekiPageEvent;
	}

	/**
	 * @param rirekiPageEvent セットする rirekiPageEvent
	 */
	public void setRirekiPageEvent(int rirekiPageEvent) {
		this.rirekiPageEvent = rirekiPageEvent;
	}

}
