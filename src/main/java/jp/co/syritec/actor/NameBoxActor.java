/*
 * Draws a name-plate texture and a single line of name text over it. draw paints the plate with
 * premultiplied-alpha blending, and drawName lays out the current name through a LabelMaker that
 * is created on the first call and initialized again on each later one. The plate size starts at 0
 * and has to be set through the setters before either draw.
 */
package jp.co.syritec.actor;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.GameConst;
import jp.co.syritec.MotemoteGame;
import jp.co.syritec.graphics.spritetext.LabelMaker;
import jp.co.syritec.texture.TextureDrawer;

public class NameBoxActor extends ActorBase {

    private LabelMaker labels;
    private int textureWidth = 0;
    private int textureHeight = 0;
    private Paint labelPaint;
    private String name = "";

    private MotemoteGame motemoteGame;

    /**
     * コンストラクタ(座標指定)
     *
     * @param x
     * @param y
     */
    public NameBoxActor(MotemoteGame motemoteGame, int x, int y) {
        super(x, y, 0, true);
        this.motemoteGame = motemoteGame;
        initialize();
    }

    public void draw(GL10 gl, int tex_id) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        TextureDrawer.drawTexture(gl, tex_id, x, y, textureWidth, textureHeight, 0, 1, 1);
    }

    // 文字列を描画
    public void drawName(GL10 gl) {
        int textsize;

        // 文字サイズの調整
        textsize = GameConst.L_TEXT_SIZE;
        labelPaint.setTextSize(textsize);
        float labelheight = (-labelPaint.ascent() + labelPaint.descent());
        // Only one line at 1.5 times the line height has to fit here, and labelheight is measured
        // again at the small size, so the vertical centring uses the size actually drawn.
        if ((labelheight * 1.5) > textureHeight) {
            textsize = GameConst.S_TEXT_SIZE;
            labelPaint.setTextSize(textsize);
            labelheight = (-labelPaint.ascent() + labelPaint.descent());
        }

        labelPaint.setTextSize(textsize);
        labelPaint.setAntiAlias(true);
        labelPaint.setARGB(255, 0, 0, 0);

        // labelsが生成済みの場合
        if (labels != null) {
            labels.shutdown(gl);
        } else {
            // labelsを新規作成
            labels = new LabelMaker(true, textureWidth, textureHeight);

        }
        // OpenGL ES を初期化
        labels.initialize(gl);
        // 画像追加処理の開始
        labels.beginAdding(gl);

        int labelName;

        // The text starts at 20% of the actor's x and is centred on y by subtracting half the line
        // height, so y 100 with height 30 gives 85; the LabelMaker is left open after endDrawing
        // and is shut down at the start of the next drawName.
        labelName = labels.add(gl, name, labelPaint);

        // 画像追加処理の終了
        labels.endAdding(gl);
        // 文字列描画モードの開始
        labels.beginDrawing(gl, textureWidth, textureHeight);
        // 文字列描画
        labels.draw(gl, Math.round(this.getX() * 0.2f), Math.round(this.getY()
                - Math.round(labelheight / 2)), labelName);

        // 文字列描画モードの終了
        labels.endDrawing(gl);
    }

    /**
     * 初期化
     */
    public void initialize() {
        labelPaint = new Paint();
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            セットするname
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

}
