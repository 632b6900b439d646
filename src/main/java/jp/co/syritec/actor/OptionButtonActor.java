/*
 * Draws a button texture centred on the actor position and tests whether a touch lands inside it.
 * isTouch turns the actor's y, which counts upward in GL space, into the downward screen
 * coordinate of touch events by subtracting it from the display height.
 */
package jp.co.syritec.actor;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.MotemoteGame;
import jp.co.syritec.graphics.spritetext.LabelMaker;
import jp.co.syritec.texture.TextureDrawer;

public class OptionButtonActor extends ActorBase
{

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
    public OptionButtonActor(MotemoteGame motemoteGame, int x, int y)
    {
        super(x, y, 0, true);
        this.motemoteGame = motemoteGame;
        initialize();
    }

    public void draw(GL10 gl, int tex_id)
    {
        gl.glEnable(GL10.GL_BLEND);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        TextureDrawer
                        .drawTexture(gl, tex_id, x, y, textureWidth, textureHeight, 0, 1, 1);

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
     * タッチ座標がこのアクターの矩形内か判断
     *
     * @param touchX
     * @param touchY
     */
    public boolean isTouch(float touchX, float touchY)
    {
        boolean rtn = false;
        // The hit box spans textureWidth/2 on each side of x, using integer division, so a width
        // of 101 gives 50.
        float x1 = this.x - this.textureWidth / 2;
        float x2 = this.x + this.textureWidth / 2;
        // Example: display height 800, y 100 and texture height 60 give a touch band from 670 to
        // 730.
        float y1 = this.motemoteGame.getDisplayHeight() - this.y - this.textureHeight / 2;
        float y2 = this.motemoteGame.getDisplayHeight() - this.y + this.textureHeight / 2;

        // Strict comparisons, so a touch exactly on an edge is not a hit.
        if (x1 < touchX && touchX < x2 && y1 < touchY && touchY < y2)
        {
            rtn = true;
        }
        return rtn;
    }

}
