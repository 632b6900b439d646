/*
 * Draws a message window texture, reveals up to three text lines one character per call, and draws
 * a bobbing cursor. drawMessage is meant to run every frame: it adds the visible prefix of each
 * active line to a LabelMaker, draws the lines, advances the per-line counters, moves to the next
 * line when one is complete, and returns true once all three are fully shown. drawALLMessage shows
 * every line at once without touching the counters, and initialize resets the counters for the
 * next message. All three messages must be non-null strings before drawing, since the length of
 * each is read.
 */
package jp.co.syritec.actor;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.GameConst;
import jp.co.syritec.MotemoteGame;
import jp.co.syritec.graphics.spritetext.LabelMaker;
import jp.co.syritec.texture.TextureDrawer;

public class MessageBoxActor extends ActorBase {
    /**
     * Values of messageCursorUpdownFlg; the cursor switches between them every
     * CURSOR_UPDOWN_FRAME_RATE calls of drawMessageEndCursor.
     */
    private static boolean MESSAGE_CURSOR_UP = true;
    private static boolean MESSAGE_CURSOR_DOWN = false;
    private static int CURSOR_UPDOWN_FRAME_RATE = 6;

    private LabelMaker labels;
    private int textureWidth = 0;
    private int textureHeight = 0;
    private Paint[] labelPaint = new Paint[3];
    private String[] message = new String[3];
    /**
     * Index, 0 to 2, of the line being revealed; lines before it are added in full, and lines
     * after it are neither added nor drawn.
     */
    private int message123Idx = 0;
    /**
     * Count of characters already revealed on the first, second and third line; each count is used
     * as the substring end before it is incremented, so a line starts as empty text.
     */
    private int messageIdx1 = 0;
    private int messageIdx2 = 0;
    private int messageIdx3 = 0;
    /**
     * Set by drawMessage when every line is complete, and cleared by initialize.
     */
    private boolean messageEndFlg = false;
    private boolean messageCursorUpdownFlg = MESSAGE_CURSOR_UP;
    private int cursorUpdownFrameCount = 0;
    /**
     * Applied with setColor after setARGB, so it alone decides the text colour; the default is
     * opaque black.
     */
    private int paintMessageColor = 0xFF000000;

    private MotemoteGame motemoteGame;

    /**
     * コンストラクタ(座標指定)
     *
     * @param x
     * @param y
     */
    public MessageBoxActor(MotemoteGame motemoteGame, int x, int y) {
        super(x, y, 0, true);
        this.motemoteGame = motemoteGame;
        initialize();
    }

    /**
     * A GL_ONE source factor suits textures with premultiplied alpha; blending stays enabled after
     * the call.
     */
    public void draw(GL10 gl, int tex_id) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        TextureDrawer.drawTexture(gl, tex_id, x, y, textureWidth, textureHeight, 0, 1, 1);
    }

    /**
     * 文字列の描画を制御する
     *
     * @param gl
     * @return
     */
    public boolean drawMessage(GL10 gl) {
        boolean rtn;
        // These stay 0 when a line is not added in this call; a line is only drawn once
        // message123Idx has reached it, and by then its id has been set.
        int labelMessage1 = 0;
        int labelMessage2 = 0;
        int labelMessage3 = 0;

        // 文字サイズの調整
        int textsize = GameConst.L_TEXT_SIZE;

        labelPaint[0].setTextSize(textsize);
        float labelheight = (-labelPaint[0].ascent() + labelPaint[0].descent());
        // Same fit rule as the other text actors: three lines at 1.5 times the large line height
        // must fit in textureHeight, and labelheight keeps the large-size value for positioning.
        if ((labelheight * 1.5) * 3 > textureHeight) {
            textsize = GameConst.S_TEXT_SIZE;
        }
        labelPaint[0].setTextSize(textsize);
        labelPaint[0].setAntiAlias(true);
        labelPaint[0].setARGB(255, 0, 0, 0);
        labelPaint[0].setColor(this.paintMessageColor);

        labelPaint[1].setTextSize(textsize);
        labelPaint[1].setAntiAlias(true);
        labelPaint[1].setARGB(255, 0, 0, 0);
        labelPaint[1].setColor(this.paintMessageColor);

        labelPaint[2].setTextSize(textsize);
        labelPaint[2].setAntiAlias(true);
        labelPaint[2].setARGB(255, 0, 0, 0);
        labelPaint[2].setColor(this.paintMessageColor);

        // labelsが生成済みの場合
        if (labels != null) {
            // An existing LabelMaker is shut down before initialize runs again; it is created only
            // once, with the size current at the first call.
            labels.shutdown(gl);
        } else {
            // labelsを新規作成
            labels = new LabelMaker(true, textureWidth, textureHeight);

        }

        // OpenGL ES を初期化
        labels.initialize(gl);
        // 画像追加処理の開始
        labels.beginAdding(gl);

        // 文字列を1文字ずつ表示する処理
        if ((message123Idx >= 0) && (message[0].length() <= messageIdx1)) {
            // Trace for a first message "ABC": successive calls add "", "A", "AB", and then "ABC"
            // from the fourth call on; because messageIdx1 reaches 3 on the third call, the
            // line-break check below already moves to the second line at the end of that call.
            labelMessage1 = labels.add(gl, message[0], labelPaint[0]);
        } else if (message123Idx == 0) {
            labelMessage1 = labels.add(gl, message[0].substring(0, messageIdx1), labelPaint[0]);
            messageIdx1 = messageIdx1 + 1;
        }

        if ((message123Idx >= 1) && (message[1].length() <= messageIdx2)) {
            labelMessage2 = labels.add(gl, message[1], labelPaint[1]);
        } else if (message123Idx == 1) {
            labelMessage2 = labels.add(gl, message[1].substring(0, messageIdx2), labelPaint[1]);
            messageIdx2 = messageIdx2 + 1;
        }

        // Unlike the first two lines, both branches require message123Idx 2, so the third line is
        // only added once it is the active line.
        if ((message123Idx == 2) && (message[2].length() <= messageIdx3)) {
            labelMessage3 = labels.add(gl, message[2], labelPaint[2]);
        } else if (message123Idx == 2) {
            labelMessage3 = labels.add(gl, message[2].substring(0, messageIdx3), labelPaint[2]);
            messageIdx3 = messageIdx3 + 1;
        }

        // 画像追加処理の終了
        labels.endAdding(gl);

        // 文字列描画モードの開始
        labels.beginDrawing(gl, textureWidth, textureHeight);

        // 文字列描画
        labels.draw(gl,
                Math.round((textureWidth - textureWidth * 0.95)),
                Math.round(y - labelheight / 2 + (textureHeight / 4)), labelMessage1);

        // x is 5% of textureWidth (24 for 480), and the three lines sit a quarter of textureHeight
        // above, at, and below y - labelheight/2; the second line appears only once the reveal has
        // moved past the first.
        if (message123Idx > 0) {
            labels.draw(gl,
                    Math.round((textureWidth - textureWidth * 0.95)),
                    Math.round(y - labelheight / 2), labelMessage2);
        }
        if (message123Idx == 2) {
            labels.draw(gl,
                    Math.round((textureWidth - textureWidth * 0.95)),
                    Math.round(y - labelheight / 2 - (textureHeight / 4)), labelMessage3);
        }
        // 文字列描画モードの終了
        labels.endDrawing(gl);

        // メッセージの改行処理
        if ((message[0].length() <= messageIdx1) && (message[1].length() != 0)) {
            // An empty second line never becomes active, so a one-line message finishes without
            // moving the index.
            message123Idx = 1;
        }
        if ((message[1].length() <= messageIdx2) && (message[2].length() != 0)) {
            // This check does not look at the first line: with an empty second line and a
            // non-empty third, the index becomes 2 at the end of the first call.
            message123Idx = 2;
        }
        // メッセージ表示終了の判定処理
        if ((message[0].length() <= messageIdx1) && (message[1].length() <= messageIdx2)
                && (message[2].length() <= messageIdx3)) {
            // Reached only when each counter has passed its line's length; an empty line meets
            // this from the start because 0 <= 0.
            messageEndFlg = true;

            // メッセージ表示終了時に一度だけラベルのシャットダウンを行う
            labels.shutdown(gl);

            rtn = true;
        } else {
            rtn = false;
        }
        return rtn;
    }

    // メッセージを全表示
    public void drawALLMessage(GL10 gl) {

        // Draws all three lines in full at the same positions drawMessage uses, leaves the
        // counters and messageEndFlg unchanged, and shuts the labels down afterwards.
        int textsize;
        // 文字サイズの調整
        textsize = GameConst.L_TEXT_SIZE;
        labelPaint[0].setTextSize(textsize);
        float labelheight = (-labelPaint[0].ascent() + labelPaint[0].descent());
        if ((labelheight * 1.5) * 3 > textureHeight) {
            textsize = GameConst.S_TEXT_SIZE;
        }
        labelPaint[0].setTextSize(textsize);
        labelPaint[0].setAntiAlias(true);
        labelPaint[0].setARGB(255, 0, 0, 0);
        labelPaint[0].setColor(this.paintMessageColor);

        labelPaint[1].setTextSize(textsize);
        labelPaint[1].setAntiAlias(true);
        labelPaint[1].setARGB(255, 0, 0, 0);
        labelPaint[1].setColor(this.paintMessageColor);

        labelPaint[2].setTextSize(textsize);
        labelPaint[2].setAntiAlias(true);
        labelPaint[2].setARGB(255, 0, 0, 0);
        labelPaint[2].setColor(this.paintMessageColor);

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

        int labelMessage1;
        int labelMessage2;
        int labelMessage3;

        labelMessage1 = labels.add(gl, message[0], labelPaint[0]);
        labelMessage2 = labels.add(gl, message[1], labelPaint[1]);
        labelMessage3 = labels.add(gl, message[2], labelPaint[2]);

        // 画像追加処理の終了
        labels.endAdding(gl);
        // 文字列描画モードの開始
        labels.beginDrawing(gl, textureWidth, textureHeight);

        // 文字列描画
        labels.draw(gl,
                Math.round((textureWidth - textureWidth * 0.95)),
                Math.round(y - labelheight / 2 + (textureHeight / 4)), labelMessage1);

        labels.draw(gl,
                Math.round((textureWidth - textureWidth * 0.95)),
                Math.round(y - labelheight / 2), labelMessage2);

        labels.draw(gl,
                Math.round((textureWidth - textureWidth * 0.95)),
                Math.round(y - labelheight / 2 - (textureHeight / 4)), labelMessage3);

        // 文字列描画モードの終了
        labels.endDrawing(gl);
        // 描画の終了
        labels.shutdown(gl);
    }

    /**
     * メッセージの送りカーソルを描画する
     *
     * @param gl
     */
    public void drawMessageEndCursor(GL10 gl, int tex_id) {
        gl.glEnable(GL10.GL_BLEND);

        // The up position is 60% of y and the down position 50%; with y 200 the cursor alternates
        // between 120 and 100.
        float drawY = Math.round(this.y - (this.y * 0.4f));
        // With a rate of 6 and the count starting at 0, the first switch happens on the sixth
        // call; after that each position lasts six calls.
        this.cursorUpdownFrameCount = this.cursorUpdownFrameCount + 1;

        if (this.cursorUpdownFrameCount == CURSOR_UPDOWN_FRAME_RATE) {
            if (this.messageCursorUpdownFlg == MESSAGE_CURSOR_UP) {
                this.messageCursorUpdownFlg = MESSAGE_CURSOR_DOWN;
            } else {
                this.messageCursorUpdownFlg = MESSAGE_CURSOR_UP;
            }
            cursorUpdownFrameCount = 0;
        }

        if (this.messageCursorUpdownFlg == MESSAGE_CURSOR_DOWN) {
            drawY = Math.round(this.y - (this.y * 0.5f));
        }
        // The cursor is drawn at 1.85 times x, sized to a twentieth of the window width and a
        // ninth of its height.
        TextureDrawer.drawTexture(gl, tex_id,
                Math.round(this.x * 1.85f),
                drawY,
                Math.round(this.textureWidth / 20.0f),
                Math.round(this.textureHeight / 9.0f), 0, 1, 1);
        // Initializes the LabelMaker again after the cursor draw; this is skipped if no text has
        // been drawn yet.
        if (this.labels != null) {
            this.labels.initialize(gl);
        }

        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * 初期化
     */
    public void initialize() {
        // Resets only the reveal state and the paints; the messages, colour, LabelMaker and cursor
        // phase keep their values, so call this before revealing a new set of messages.
        labelPaint[0] = new Paint();
        labelPaint[1] = new Paint();
        labelPaint[2] = new Paint();
        messageIdx1 = 0;
        messageIdx2 = 0;
        messageIdx3 = 0;
        message123Idx = 0;
        messageEndFlg = false;
    }

    /**
     * @return message
     */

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

    public boolean isMessageEndFlg() {
        return messageEndFlg;
    }

    public void setMessageEndFlg(boolean messageEndFlg) {
        this.messageEndFlg = messageEndFlg;
    }

    public int getPaintMessageColor() {
        return paintMessageColor;
    }

    public void setPaintMessageColor(int paintMessageColor) {
        this.paintMessageColor = paintMessageColor;
    }


}
