/*
 * Shows a message panel inside the GL scene: a background texture, an optional button texture
 * under it, and up to five text lines plus a button caption rendered through a LabelMaker. drawALL
 * draws both textures and records the button's position and size. isTouchButton later tests touch
 * coordinates against that record, so drawALL must run before any hit test. drawMessage rebuilds
 * every label on each call from the message array, buttonTitle and the paints that initialize
 * creates. The sizes set through setTextureWidth and setTextureHeight scale every offset.
 */
package jp.co.syritec.actor;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.GameConst;
import jp.co.syritec.MotemoteGame;
import jp.co.syritec.graphics.spritetext.LabelMaker;
import jp.co.syritec.texture.TextureDrawer;

public class GlMessageViewActor extends ActorBase {

	/**
	 * GLSurfaceView内でメッセージとボタンを表示するクラス
	 */
	
	private MotemoteGame motemoteGame;
	
	// テクスチャ
	private int textureWidth = 0;
	private int textureHeight = 0;
	
	// メッセージ表示用
	private Paint labelPaint[] = new Paint[5];
	private LabelMaker labels;
	
	// メッセージフィールド
	private String[] message = new String[5]; 
	
	// メッセージの表示位置制御
	private float[] messageHeightProportion = new float[5];
	
	// ボタン描画変数
	private Paint labelButtonPaint;
	private float buttonHeightProportion;
	private String buttonTitle;
	
	// ボタン座標格納変数
	private float button_x = 0;
	/**
	 * Only drawALL writes these four values. Before its first call the hit box has zero size at
	 * (0,0), and since isTouchButton uses strict comparisons, no touch matches.
	 */
	private float button_y = 0;
	
	// ボタンテクスチャ幅格納変数
	private int buttonTextureWidth = 0;
	private int buttonTextureHeight = 0;
	
	public GlMessageViewActor(MotemoteGame motemoteGame, int x, int y){
		super(x, y, 0f, true);
		this.motemoteGame = motemoteGame;
		this.initialize();
	}
	
	/**
	 * With GL_ONE as the source factor, the texture's colour is added unscaled, which suits
	 * textures whose colour is already multiplied by alpha. Blending stays enabled after the draw.
	 */
	@Override
	public void draw(GL10 gl, int tex_id) {
		// ブレンドモードを有効にする
		gl.glEnable(GL10.GL_BLEND);
		gl.glColor4f(1f, 1f, 1f,1f);
		
		// ブレンド方式を設定
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		TextureDrawer.drawTexture(gl, tex_id, x, y, textureWidth, textureHeight, 0f, 1.0f, 1.0f);
	}

	public void drawALL(GL10 gl, int tex_id, int tex_id2) {
		// ブレンドモードを有効にする
		gl.glEnable(GL10.GL_BLEND);
		gl.glColor4f(1f, 1f, 1f,1f);
		
		// ブレンド方式を設定
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// メッセージ画像描画
		TextureDrawer.drawTexture(gl, tex_id, x, y, textureWidth, textureHeight, 0f, 1.0f, 1.0f);
		
		// ボタン画像
		button_x = x;
		// The button sits below the panel by three quarters of y: y = 400 gives button_y = 400 -
		// 300 = 100.
		button_y = y - Math.round(y * 0.75);
		// ボタンテクスチャ幅
		buttonTextureWidth = (int)Math.round(textureWidth * 0.5);
		// ボタンテクスチャ高さ
		buttonTextureHeight = (int)Math.round(textureHeight * 0.2);
		// The button's size scales with the panel: a 400x300 panel gives a 200x60 button.
		TextureDrawer.drawTexture(gl, tex_id2, button_x, button_y, buttonTextureWidth, buttonTextureHeight, 0f, 1.0f, 1.0f);
	}
	
	public void drawMessage(GL10 gl, boolean buttonDrawFlg){

		int labelMessage1;
		int labelMessage2;
		int labelMessage3;
		int labelMessage4;
		int labelMessage5;
		int labelButton;

		// 文字の大きさ
		int textsize = GameConst.L_TEXT_SIZE;
		
		// 描画したテキストを指定位置に収められるように補正
		labelPaint[0].setTextSize(textsize);
		// The line height is measured at the large size. If three lines at 1.5 spacing would not
		// fit the texture height, the small size is used for every label. Example: a 40-pixel line
		// needs 180, so a texture 150 high switches to S_TEXT_SIZE.
		float labelHeight = -labelPaint[0].ascent() + labelPaint[0].descent();
		if(labelHeight * 1.5 * 3 > textureHeight ){
			textsize = GameConst.S_TEXT_SIZE;
		}
		
		// 文字の大きさ
		labelPaint[0].setTextSize(textsize);
		labelPaint[0].setAntiAlias(true);
		labelPaint[0].setARGB(255, 0, 0, 0);

		// 文字の大きさ
		labelPaint[1].setTextSize(textsize);
		labelPaint[1].setAntiAlias(true);
		labelPaint[1].setARGB(255, 0, 0, 0);

		// 文字の大きさ
		labelPaint[2].setTextSize(textsize);
		labelPaint[2].setAntiAlias(true);
		labelPaint[2].setARGB(255, 0, 0, 0);

		// 文字の大きさ
		labelPaint[3].setTextSize(textsize);
		labelPaint[3].setAntiAlias(true);
		labelPaint[3].setARGB(255, 0, 0, 0);

		// 文字の大きさ
		labelPaint[4].setTextSize(textsize);
		labelPaint[4].setAntiAlias(true);
		labelPaint[4].setARGB(255, 0, 0, 0);

		labelButtonPaint.setTextSize(textsize);
		labelButtonPaint.setAntiAlias(true);
		labelButtonPaint.setARGB(255, 0, 0, 0);
		
		// The LabelMaker is created once, with the texture size in effect at the first call, and
		// later size changes are not passed to it. An existing instance is shut down and
		// re-initialized, so all labels are regenerated on every call.
		if( labels != null ){
			labels.shutdown(gl);
		} else{
			labels = new LabelMaker(true,textureWidth, textureHeight);
		}
		
		labels.initialize(gl);
		labels.beginAdding(gl);
		
		// メッセージとボタン名をラベルとして追加
		labelMessage1 = labels.add(gl, message[0], labelPaint[0]);
		labelMessage2 = labels.add(gl, message[1], labelPaint[1]);
		labelMessage3 = labels.add(gl, message[2], labelPaint[2]);
		labelMessage4 = labels.add(gl, message[3], labelPaint[3]);
		labelMessage5 = labels.add(gl, message[4], labelPaint[4]);
		labelButton = labels.add(gl, buttonTitle, labelButtonPaint);
		
		labels.endAdding(gl);
		
		// Every line starts at x = round(0.25w), and its y is textureHeight times its proportion:
		// h = 200 gives y of 260, 230, 200, 170 and 140 for the five lines, 30 apart.
		labels.beginDrawing(gl, textureWidth, textureHeight);
		// テクスチャサイズに対する比率で各ラベルを配置
		labels.draw(gl,Math.round(textureWidth-textureWidth*0.75),Math.round(textureHeight*messageHeightProportion[0]),labelMessage1);
		labels.draw(gl,Math.round(textureWidth-textureWidth*0.75),Math.round(textureHeight*messageHeightProportion[1]),labelMessage2);
		labels.draw(gl,Math.round(textureWidth-textureWidth*0.75),Math.round(textureHeight*messageHeightProportion[2]),labelMessage3);
		labels.draw(gl,Math.round(textureWidth-textureWidth*0.75),Math.round(textureHeight*messageHeightProportion[3]),labelMessage4);
		labels.draw(gl,Math.round(textureWidth-textureWidth*0.75),Math.round(textureHeight*messageHeightProportion[4]),labelMessage5);
		if( buttonDrawFlg ){
			// The caption goes at x = round(0.59w) and y = round(0.23h).
			labels.draw(gl,Math.round(textureWidth-textureWidth*0.41),Math.round(textureHeight*buttonHeightProportion),labelButton);
		}

		labels.endDrawing(gl);

		labels.shutdown(gl);
	}
	
	/**
	 * The button's y range is mirrored through the display height before the test, to match touch
	 * coordinates. Example: display height 800, button_y 100 and button height 60 give y from 670
	 * to 730, edges excluded. The half sizes truncate under integer division.
	 */
	public boolean isTouchButton(float x, float y){
		boolean rtn = false;
		
		float x1 = button_x - buttonTextureWidth/2;
		float x2 = button_x + buttonTextureWidth/2;
		float y1 = motemoteGame.getDisplayHeight() - button_y - buttonTextureHeight/2;
		float y2 = motemoteGame.getDisplayHeight() - button_y + buttonTextureHeight/2;
		
		if( x1 < x && x < x2 && y1 < y && y < y2 ){
			rtn = true;
		}
		
		return rtn;
	}

	/**
	 * The five line positions run from 1.30 down to 0.70 of the texture height in steps of 0.15,
	 * the first line taking the largest value.
	 */
	public void initialize(){
		// 各メッセージの表示位置を決定
		messageHeightProportion[0] = 1.30f;
		messageHeightProportion[1] = 1.15f;
		messageHeightProportion[2] = 1.00f;
		messageHeightProportion[3] = 0.85f;
		messageHeightProportion[4] = 0.70f;
		// ボタンの表示位置を決定
		buttonHeightProportion = 0.23f;
				
		// The paints must exist before drawMessage runs, which is why the constructor calls this.
		labelPaint[0] = new Paint();
		labelPaint[1] = new Paint();
		labelPaint[2] = new Paint();
		labelPaint[3] = new Paint();
		labelPaint[4] = new Paint();
		labelButtonPaint = new Paint();
	}

	/**
	 * @return message1
	 */
	public String getMessage1() {
		// Each message slot stays null until its setter is called.
		return message[0];
	}

	/**
	 * @param message1 セットする message1
	 */
	public void setMessage1(String message1) {
		this.message[0] = message1;
	}

	/**
	 * @return message2
	 */
	public String getMessage2() {
		return message[1];
	}

	/**
	 * @param message2 セットする message2
	 */
	public void setMessage2(String message2) {
		this.message[1] = message2;
	}

	/**
	 * @return message3
	 */
	public String getMessage3() {
		return message[2];
	}

	/**
	 * @param message3 セットする message3
	 */
	public void setMessage3(String message3) {
		this.message[2] = message3;
	}

	/**
	 * @return message4
	 */
	public String getMessage4() {
		return message[3];
	}

	/**
	 * @param message4 セットする message4
	 */
	public void setMessage4(String message4) {
		this.message[3] = message4;
	}

	/**
	 * @return message5
	 */
	public String getMessage5() {
		return message[4];
	}

	/**
	 * @param message5 セットする message5
	 */
	public void setMessage5(String message5) {
		this.message[4] = message5;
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
	 * @return buttonTitle
	 */
	public String getButtonTitle() {
		return buttonTitle;
	}

	/**
	 * @param buttonTitle セットする buttonTitle
	 */
	public void setButtonTitle(String buttonTitle) {
		this.buttonTitle = buttonTitle;
	}
	
}
