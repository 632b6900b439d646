/*
 * Draws a vertical group of two to five choice buttons, each a texture with a text label, and
 * reports which button a touch hits. Callers set the texts, the button count and the texture size,
 * then call draw or drawEx. drawEx paints the button numbered selectButton with a second texture.
 * drawButton records each button's centre in button_x and button_y, and getTouchButtonNumber tests
 * touches against those stored centres, so hit testing matches only what the last draw laid out.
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
 * 選択ボタンアクター
 */
public class SelectButtonGroupActor extends ActorBase{
	/**
	 * ボタンタイプ 2択
	 */
	public static int SELECT_BUTTONSUU_2 = 2;

	/**
	 * ボタンタイプ 3択
	 */
	public static int SELECT_BUTTONSUU_3 = 3;

	/**
	 * ボタンタイプ 4択
	 */
	public static int SELECT_BUTTONSUU_4 = 4;

	/**
	 * ボタンタイプ 5択
	 */
	public static int SELECT_BUTTONSUU_5 = 5;

	/**
	 * メニュー選択ボタン用
	 */
	public static int MENU_SELECT_BUTTON_MODE = 0;

	/**
	 * プレイ時選択ボタン用
	 */
	public static int PLAY_SELECT_BUTTON_MODE = 1;

	/**
	 * Created on the first draw; each later draw shuts it down and initializes it again, so the
	 * labels are rebuilt every frame.
	 */
	private LabelMaker labels;

	// 選択ボタンモード
	private int selectButtonMode = MENU_SELECT_BUTTON_MODE;

	// ボタン数
	private int buttonSuu = 0;

	// テクスチャ幅
	private int textureWidth = 0;

	// テクスチャ高さ
	private int textureHeight = 0;

	// ラベルのペイント情報
	private Paint[] labelPaint = new Paint[5];

	// ボタンのテキスト情報
	private String[] buttonText = new String[5];

	// ボタンのX軸座標
	private float[] button_x = new float[5];

	// ボタンのY軸座標
	private float[] button_y = new float[5];

	// 選択ボタン
	private int selectButton = 1;

	private MotemoteGame motemoteGame;

	/**
	 * Label ids returned by LabelMaker.add, one per drawn button in button order; cleared at the
	 * start of each drawButton.
	 */
	ArrayList labelName;

	public SelectButtonGroupActor(MotemoteGame motemoteGame, int x, int y) {
		super(x, y, 0.0f, true);
		this.motemoteGame = motemoteGame;
		// The paints must exist before initialize, which calls reset on each one.
		labelPaint[0] = new Paint();
		labelPaint[1] = new Paint();
		labelPaint[2] = new Paint();
		labelPaint[3] = new Paint();
		labelPaint[4] = new Paint();
		initialize();
		this.setEnable(false);
		labelName = new ArrayList();
	}

	/**
	 * 表示します。
	 * @param gl
	 * @param tex_id テクスチャID
	 */
	public void draw(GL10 gl, int tex_id) {
		if (this.isEnable()) {
			drawButton(gl, tex_id, tex_id, buttonSuu);
		}
	}

	/**
	 * 表示します。選択中のボタンは tex_id2 で描画します。
	 * @param gl
	 * @param tex_id テクスチャID
	 */
	public void drawEx(GL10 gl, int tex_id, int tex_id2) {
		if (this.isEnable()) {
			drawButton(gl, tex_id, tex_id2, buttonSuu);
		}
	}

	private void drawButton(GL10 gl, int tex_id, int tex_id2, int buttonSuu) {
		// 透過処理
		gl.glEnable(GL10.GL_BLEND);
		labelName.clear();

		int textsize = GameConst.L_TEXT_SIZE;
		// A count outside 2 to 5 draws no buttons; only the local parameter is zeroed, so the
		// field, and with it getTouchButtonNumber, keeps the set value.
		if (SELECT_BUTTONSUU_2 > buttonSuu || buttonSuu > SELECT_BUTTONSUU_5) {
			buttonSuu = 0;
		}

		labelPaint[0].setTextSize(textsize); //TextSize設定
		float labelHeight =  - labelPaint[0].ascent() + labelPaint[0].descent();
		// Only the first paint is measured. If 1.5 line heights exceed the button texture, e.g. a
		// 40 px line against a 50 px texture (60 > 50), every button uses the small size.
		if (labelHeight * 1.5 > textureHeight) {
			// テキストサイズ変更
			textsize = GameConst.S_TEXT_SIZE;
			labelPaint[0].setTextSize(textsize);
			labelHeight =  - labelPaint[0].ascent() + labelPaint[0].descent();
		}

		if (labels != null) {
			labels.shutdown(gl);
		}
		else {
			labels = new LabelMaker(true, textureWidth, textureHeight);
		}
		labels.initialize(gl);

        labels.beginAdding(gl);
        for (int i = 0; i < buttonSuu; i++) {
        	labelPaint[i].setTextSize(textsize); //TextSize設定
        	labelPaint[i].setAntiAlias(true);
        	labelPaint[i].setARGB(255, 0, 0, 0); //色コード
			labelName.add(Integer.valueOf(labels.add(gl, buttonText[i], labelPaint[i])));
		}
        labels.endAdding(gl);

		float drawY;
		float kankaku = 0f;
		// Buttons stack downward from getY() in 100 px steps; with getY() at 600, the third button
		// is centred at 400.
		for (int i = 0; i < buttonSuu; i++) {
			drawY = Math.round(this.getY() - kankaku);
			kankaku = kankaku + 100f;
			// 透過処理
			gl.glEnable(GL10.GL_BLEND);
	        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            // Source colours are added unscaled, which suits textures whose colours already carry
            // their alpha.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            // selectButton is 1-based, hence the compare with i+1; with draw, both textures are
            // the same.
            if (selectButton == i+1){
    			TextureDrawer.drawTexture(gl, tex_id2, this.x, drawY, textureWidth, textureHeight, 0f, 1f, 1f);
            } else {
    			TextureDrawer.drawTexture(gl, tex_id, this.x, drawY, textureWidth, textureHeight, 0f, 1f, 1f);
            }
	        labels.beginDrawing(gl, textureWidth, textureHeight);
            // 選択肢文字表示
            labels.draw(gl, Math.round(this.getX() *0.35),
            		drawY - (Math.round(labelHeight / 2)),
            		(Integer) labelName.get(i));
	        labels.endDrawing(gl);
			button_x[i] = this.x;
    		button_y[i] = drawY;
		}
        gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * 初期化
	 */
	public void initialize() {
		// selectButton returns to the first button and the count to 0, so setButtonSuu must be
		// called again before the next draw shows anything.
		labelPaint[0].reset();
		labelPaint[1].reset();
		labelPaint[2].reset();
		labelPaint[3].reset();
		labelPaint[4].reset();
		button_x[0] = 0;
		button_x[1] = 0;
		button_x[2] = 0;
		button_x[3] = 0;
		button_x[4] = 0;
		button_y[0] = 0;
		button_y[1] = 0;
		button_y[2] = 0;
		button_y[3] = 0;
		button_y[4] = 0;
		buttonSuu = 0;
		buttonText = new String[5];
		selectButton = 1;
	}

	/**
	 * @param buttonText1 設定する buttonText
	 */
	public void setButtonText1(String buttonText1) {
		this.buttonText[0] = buttonText1;
	}

	/**
	 * @param buttonText2 設定する buttonText
	 */
	public void setButtonText2(String buttonText2) {
		this.buttonText[1] = buttonText2;
	}

	/**
	 * @param buttonText3 設定する buttonText
	 */
	public void setButtonText3(String buttonText3) {
		this.buttonText[2] = buttonText3;
	}

	/**
	 * @param buttonText4 設定する buttonText
	 */
	public void setButtonText4(String buttonText4) {
		this.buttonText[3] = buttonText4;
	}

	/**
	 * @param buttonText5 設定する buttonText
	 */
	public void setButtonText5(String buttonText5) {
		this.buttonText[4] = buttonText5;
	}

	/**
	 * @return buttonSuu
	 */
	public int getButtonSuu() {
		return buttonSuu;
	}

	/**
	 * @param buttonSuu セットする buttonSuu
	 */
	public void setButtonSuu(int buttonSuu) {
		this.buttonSuu = buttonSuu;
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
	 * @return button_x
	 */
	public float[] getButton_x() {
		return button_x;
	}

	/**
	 * @return button_y
	 */
	public float[] getButton_y() {
		return button_y;
	}

	/**
	 * @param selectButtonMode セットする selectButtonMode
	 */
	public void setSelectButtonMode(int selectButtonMode) {
		this.selectButtonMode = selectButtonMode;
	}

	public int getTouchButtonNumber(float x, float y) {
		int rtn = 0;
		//タッチボタンが何番か判断します。
		//押下された箇所が表示されているボタンの範囲か否かを判断します。
		for (int i = 0; i < buttonSuu; i++) {
	        // Subtracting the stored GL y from the surface height gives touch coordinates; e.g.
	        // button_y 500 on a 1280 px surface with an 80 px texture spans 740 to 820.
	        float x1 = button_x[i] - textureWidth / 2;
	        float x2 = button_x[i] + textureWidth / 2;
	        float y1 = motemoteGame.getSurfaceHeight() - button_y[i] - this.textureHeight / 2;
	        float y2 = motemoteGame.getSurfaceHeight() - button_y[i] + this.textureHeight / 2;
			// The 1-based number of the last button containing the point wins; the result is 0
			// when no button contains it.
			if (x1 < x && x < x2 && y1 < y && y < y2) {
				rtn = i+1;
			}
		}
		return rtn;
	}

	/**
	 * @return selectButton
	 */
	public int getSelectButton() {
		return selectButton;
	}

	/**
	 * @param selectButton セットする selectButton
	 */
	public void setSelectButton(int selectButton) {
		this.selectButton = selectButton;
	}

}
