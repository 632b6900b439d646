/*
 * Draws a background texture, fades it in from a black overlay over several frames, and lays three
 * centred text lines over it. drawFadeIn is called once per frame: it keeps an alpha per texture
 * id in fdInAlphaNumMap, draws the image opaque, draws blackTexID over it at that alpha, and
 * returns true once the alpha reaches 0. While a fade runs it switches the renderer to a slower
 * frame time, and it restores the MotemoteGame.FPS_NUM timing when the fade completes. initialize
 * resets the texture size to 0, so the size setters must run after construction and before any
 * draw.
 */
package jp.co.syritec.actor;

import android.graphics.Paint;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.GLRenderer;
import jp.co.syritec.GameConst;
import jp.co.syritec.MotemoteGame;
import jp.co.syritec.graphics.spritetext.LabelMaker;
import jp.co.syritec.texture.TextureDrawer;

public class HaikeiViewActor extends ActorBase {

    /**
     * Public frame count for the fade; passed as frameCount 8, each drawFadeIn call lowers the
     * overlay alpha by 0.125.
     */
    public final static int FADE_IN_FRAME_COUNT = 8;
    private final static float FPS_NUM_FADE_IN = 18.0F;

    /**
     * Created on the first drawMessage call with the texture size current at that moment; later
     * calls shut it down and initialize it again instead of creating a new one.
     */
    private LabelMaker labels;
    private int textureWidth = 0;
    private int textureHeight = 0;

    // テクスチャID毎のフェードイン用アルファ値
    HashMap fdInAlphaNumMap = new HashMap();
    // フェードイン終了フラグ
    private boolean fdInEndFlg = false;
    /**
     * One Paint per text line; initialize replaces all three, and drawMessage needs them non-null,
     * which the constructor ensures by calling initialize.
     */
    private Paint[] labelPaint = new Paint[3];
    private String[] message = new String[3];
    private int message123Idx = 0;


    private MotemoteGame motemoteGame;

    /**
     * コンストラクタ(座標指定)
     *
     * @param x
     * @param y
     */
    public HaikeiViewActor(MotemoteGame motemoteGame, int x, int y) {
        super(x, y, 0, true);
        this.motemoteGame = motemoteGame;
        initialize();
    }

    /**
     * Draws at (x, y) with the stored texture size, no rotation and unit scale; blending and
     * colour are whatever the caller left set.
     */
    public void draw(GL10 gl, int tex_id) {
        TextureDrawer.drawTexture(gl, tex_id, x, y, textureWidth, textureHeight,
                                  0/* rotate_degree */, 1/* scale_x */, 1/* scale_y */);
    }

    /**
     * Advances the fade for texid by one step per call; returns false while the black overlay is
     * still partly visible, and true on the call where it reaches 0 and on every later call.
     */
    public boolean drawFadeIn(GL10 gl, int texid, int blackTexID, float frameCount, GLRenderer gLRenderer) {
        boolean rtn = true;
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // MODULATE multiplies the texture colour by the glColor4f value, which is how the alpha
        // set below makes the black overlay translucent.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        // テクスチャ毎のアルファ値のMapへの追加
        if (!fdInAlphaNumMap.containsKey(Integer.toString(texid)))
        {
            // Keys are texid as a decimal string, and a new id starts fully covered at alpha 1.
            // While fading, the frame time is 1000 / 18, cut to 55 ms.
            fdInAlphaNumMap.put(Integer.toString(texid), 1F);
            // フェードイン用のフレーム時間に切り替え
            gLRenderer.setFrameTime((long) (1000 / FPS_NUM_FADE_IN));
        }

        // フェードイン終了済みの場合はアルファ値を0にする
        if (fdInEndFlg) {
            // Once any fade has ended, this forces every texid to the finished branch, including
            // one seen for the first time, whose fade frame time is then replaced by the normal
            // one in the same call.
            fdInAlphaNumMap.put(Integer.toString(texid), 0F);
        }

        Float fdInAlphaNum = (Float) fdInAlphaNumMap.get(Integer.toString(texid));

        // フェードインが終了した場合
        if (fdInAlphaNum <= 0) {
            // Finished: only the image is drawn, fully opaque, and the texture mode goes back to
            // REPLACE.
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1);
            // 画像を描画
            this.draw(gl, texid);
            fdInEndFlg = true;
            // 通常のフレーム時間に切り替え
            gLRenderer.setFrameTime((long) (1000 / MotemoteGame.FPS_NUM));
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        } else {
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1);
            // 画像を描画
            this.draw(gl, texid);

            // With frameCount 8 the stored alpha goes 1, 0.875, 0.75 and so on, and reaches 0 on
            // the eighth call, which takes the branch below and returns true.
            fdInAlphaNum -= 1 / frameCount;

            // フェードインが終了した場合
            if (fdInAlphaNum <= 0) {
                // Clamped so that a step which overshoots stores 0 and not a negative alpha; for
                // example, with frameCount 3 the steps of 1/3 need not land exactly on 0.
                fdInAlphaNum = 0F;
                fdInAlphaNumMap.put(Integer.toString(texid), fdInAlphaNum);
                gl.glColor4f(1.0f, 1.0f, 1.0f, fdInAlphaNum);
                this.draw(gl, blackTexID);
                gl.glDisable(GL10.GL_BLEND);
                // 通常のフレーム時間に切り替え
                gLRenderer.setFrameTime((long) (1000 / MotemoteGame.FPS_NUM));
                fdInEndFlg = true;
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            } else {
                fdInAlphaNumMap.put(Integer.toString(texid), fdInAlphaNum);
                gl.glColor4f(1.0f, 1.0f, 1.0f, fdInAlphaNum);
                // フェードイン用画像を描画
                this.draw(gl, blackTexID);
                gl.glDisable(GL10.GL_BLEND);
                // Fade still running; the caller keeps calling each frame.
                rtn = false;
            }
        }
        return rtn;
    }

    public void drawMessage(GL10 gl) {

        int textsize;
        // 文字サイズの調整
        textsize = GameConst.L_TEXT_SIZE;
        labelPaint[0].setTextSize(textsize);
        float labelheight = (-labelPaint[0].ascent() + labelPaint[0].descent());
        // Three lines at 1.5 times the large line height must fit in textureHeight, or else the
        // small size is used; labelheight keeps the large-size measurement and sets the line
        // spacing below.
        if ((labelheight * 1.5) * 3 > textureHeight) {
            textsize = GameConst.S_TEXT_SIZE;
        }
        labelPaint[0].setTextSize(textsize);
        labelPaint[0].setAntiAlias(true);
        labelPaint[0].setARGB(255, 255, 255, 255);

        labelPaint[1].setTextSize(textsize);
        labelPaint[1].setAntiAlias(true);
        labelPaint[1].setARGB(255, 255, 255, 255);

        labelPaint[2].setTextSize(textsize);
        labelPaint[2].setAntiAlias(true);
        labelPaint[2].setARGB(255, 255, 255, 255);

        // labelsが生成済みの場合
        if (labels != null) {
            // An existing LabelMaker is shut down before initialize runs again, so each call
            // rebuilds the labels from scratch.
            labels.shutdown(gl);
        } else {
            // labelsを新規作成
            labels = new LabelMaker(true, textureWidth, textureHeight);
        }
        // OpenGL ES を初期化
        labels.initialize(gl);
        // 画像追加処理の開始
        labels.beginAdding(gl);

        int labelMessage1;
        int labelMessage2;
        int labelMessage3;

        // Each add returns the label id that the matching draw call below uses.
        labelMessage1 = labels.add(gl, message[0], labelPaint[0]);
        labelMessage2 = labels.add(gl, message[1], labelPaint[1]);
        labelMessage3 = labels.add(gl, message[2], labelPaint[2]);

        // 画像追加処理の終了
        labels.endAdding(gl);
        // 文字列描画モードの開始
        labels.beginDrawing(gl, textureWidth, textureHeight);
        // 文字列描画
        labels.draw(gl, Math.round(textureWidth - textureWidth * 0.5 - (labelPaint[0]
                .measureText(message[0]) / 2)), Math.round((textureHeight / 2) + (labelheight * 2)), labelMessage1);
        // As in the line above, x centres each line: textureWidth 480 with a 200-pixel line gives
        // 480 - 240 - 100 = 140. The lines sit at textureHeight/2 plus 2, 0 and minus 2 line
        // heights, so the first message gets the largest y.
        labels.draw(gl, Math.round(textureWidth - textureWidth * 0.5 - (labelPaint[1]
                .measureText(message[1]) / 2)), Math.round((textureHeight / 2)), labelMessage2);
        labels.draw(gl, Math.round(textureWidth - textureWidth * 0.5 - (labelPaint[2]
                .measureText(message[2]) / 2)), Math.round((textureHeight / 2) - (labelheight * 2)), labelMessage3);
        // 文字列描画モードの終了
        labels.endDrawing(gl);
        // 描画の終了
        labels.shutdown(gl);
    }

    public String getMessage1() {
        return message[0];
    }

    public void setMessage1(String message1) {
        this.message[0] = message1;
    }

    public String getMessage2() {
        return message[1];
    }

    public void setMessage2(String message2) {
        this.message[1] = message2;
    }

    public String getMessage3() {
        return message[2];
    }

    public void setMessage3(String message3) {
        this.message[2] = message3;
    }

    /**
     * 初期化
     */
    public void initialize() {
        // The fade map and fdInEndFlg keep their values here; only the size, paints and index are
        // reset.
        textureWidth = 0;
        textureHeight = 0;
        labelPaint[0] = new Paint();
        labelPaint[1] = new Paint();
        labelPaint[2] = new Paint();
        message123Idx = 0;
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

    /**
     * Returns the live map, so changes the caller makes affect the next drawFadeIn.
     */
    public HashMap getFdInAlphaNumMap() {
        return fdInAlphaNumMap;
    }

    public void setFdInAlphaNumMap(HashMap fdInAlphaNumMap) {
        this.fdInAlphaNumMap = fdInAlphaNumMap;
    }

    public boolean isFdInEndFlg() {
        return fdInEndFlg;
    }

    /**
     * Setting false lets a new fade start, but a texid already stored at alpha 0 in the map still
     * goes straight to the finished branch; it fades again only if its key is removed or the map
     * is replaced.
     */
    public void setFdInEndFlg(boolean fdInEndFlg) {
        this.fdInEndFlg = fdInEndFlg;
    }

}
