/*
 * Draws an option bar texture while the actor is enabled and maps a touch on it to one of two
 * button codes. The bar is split down the middle: the left half returns TOUCH_BUTTON_TITLE, the
 * right half TOUCH_BUTTON_RIREKI, and getTouchButtonNumber returns 0 for any touch outside both.
 */
package jp.co.syritec.actor;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.MotemoteGame;
import jp.co.syritec.graphics.spritetext.LabelMaker;
import jp.co.syritec.texture.TextureDrawer;

public class OptionViewActor extends ActorBase
{
    public static float OPTION_VIEW_PROPORTION = 0.1F;

    public final static int TOUCH_BUTTON_TITLE = 1;
    public final static int TOUCH_BUTTON_RIREKI = 2;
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
    public OptionViewActor(MotemoteGame motemoteGame, int x, int y)
    {
        super(x, y, 0, true);
        this.motemoteGame = motemoteGame;
        initialize();
    }

    public void draw(GL10 gl, int tex_id)
    {
        // Nothing is drawn while the actor is disabled, but getTouchButtonNumber does not check
        // isEnable, so callers decide whether touches count.
        if (this.isEnable())
        {
            TextureDrawer.drawTexture(gl, tex_id, x, y, textureWidth, textureHeight, 0, 1, 1);
        }

    }

    /**
     * 初期化
     */
    public void initialize()
    {
        labelPaint = new Paint();
    }

    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name
     *            セットするname
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public int getTextureWidth()
    {
        return textureWidth;
    }

    public void setTextureWidth(int textureWidth)
    {
        this.textureWidth = textureWidth;
    }

    public int getTextureHeight()
    {
        return textureHeight;
    }

    public void setTextureHeight(int textureHeight)
    {
        this.textureHeight = textureHeight;
    }

    /**
     * タッチ座標がこのアクターのどのボタンかを判断し、ボタンに応じた数値を返す
     * 
     * @param touchX
     * @param touchY
     */
    public int getTouchButtonNumber(float touchX, float touchY)
    {
        int rtn = 0;
        float x1;
        float x2;

        // Float division keeps the exact midpoint; the x ranges run from 0 to textureWidth and
        // ignore the actor's own x, so they match the drawn bar only when it spans from screen x
        // 0.
        float textureWidthDiv2 = this.textureWidth / 2f;
        // The actor's y is flipped into touch coordinates by the display height, and the band
        // extends textureHeight/2 (integer division) on either side.
        float y1 = this.motemoteGame.getDisplayHeight() - this.y - this.textureHeight / 2;
        float y2 = this.motemoteGame.getDisplayHeight() - this.y + this.textureHeight / 2;

        // タイトルボタンがタッチされた
        x1 = 0;
        x2 = textureWidthDiv2;
        // Example: a width of 480 gives TOUCH_BUTTON_TITLE for 0 < touchX < 240 and
        // TOUCH_BUTTON_RIREKI for 240 < touchX < 480; a touch exactly at 240 matches neither and
        // returns 0.
        if (x1 < touchX && touchX < x2 && y1 < touchY && touchY < y2)
        {
            rtn = TOUCH_BUTTON_TITLE;
        }

        // 履歴ボタンがタッチされた
        x1 = textureWidthDiv2;
        x2 = textureWidthDiv2 * 2;
        if (x1 < touchX && touchX < x2 && y1 < touchY && touchY < y2)
        {
            rtn = TOUCH_BUTTON_RIREKI;
        }

        return rtn;
    }

}
