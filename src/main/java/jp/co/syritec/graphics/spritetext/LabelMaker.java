package jp.co.syritec.graphics.spritetext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Text labels for GL: the labels added between beginAdding and endAdding are painted side by side,
 * row after row, into one strike bitmap of the given size, which endAdding uploads as one texture.
 * draw puts a label's lower left corner at x, y in window pixels.
 */
public class LabelMaker {

	private final boolean fullColor;
	private final int strikeWidth;
	private final int strikeHeight;

	private int textureId = 0;
	private Bitmap bitmap;
	private Canvas canvas;
	private final ArrayList<int[]> labels = new ArrayList<int[]>();

	// 次のラベルを置く位置と、その行の高さ
	private int u;
	private int v;
	private int lineHeight;

	/**
	 * @param fullColor true for coloured text, false for an alpha-only strike
	 */
	public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
		this.fullColor = fullColor;
		this.strikeWidth = Math.max(1, strikeWidth);
		this.strikeHeight = Math.max(1, strikeHeight);
	}

	public void initialize(GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	/**
	 * Frees the texture; a second call does nothing.
	 */
	public void shutdown(GL10 gl) {
		if (gl != null && textureId != 0) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}

	/**
	 * Starts a new strike: the labels added before are dropped.
	 */
	public void beginAdding(GL10 gl) {
		labels.clear();
		u = 0;
		v = 0;
		lineHeight = 0;
		bitmap = Bitmap.createBitmap(strikeWidth, strikeHeight,
				fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		bitmap.eraseColor(0);
		canvas = new Canvas(bitmap);
	}

	/**
	 * @param text the label's text; null gives an empty label
	 * @return the label id for draw
	 */
	public int add(GL10 gl, String text, Paint paint) {
		if (text == null) {
			text = "";
		}
		int ascent = (int) Math.ceil(-paint.ascent());
		int height = ascent + (int) Math.ceil(paint.descent());
		int width = (int) Math.ceil(paint.measureText(text));
		// 行に収まらなければ次の行へ
		if (u > 0 && u + width > strikeWidth) {
			u = 0;
			v += lineHeight;
			lineHeight = 0;
		}
		canvas.drawText(text, u, v + ascent, paint);
		labels.add(new int[] { u, v, width, height });
		u += width;
		lineHeight = Math.max(lineHeight, height);
		return labels.size() - 1;
	}

	public void endAdding(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		bitmap = null;
		canvas = null;
	}

	public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
	}

	public void draw(GL10 gl, float x, float y, int labelID) {
		int[] label = labels.get(labelID);
		// The strike's rows run downward, so the crop starts at the label's bottom row and has a
		// negative height to stand the text upright.
		int[] crop = { label[0], label[1] + label[3], label[2], -label[3] };
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
		((GL11Ext) gl).glDrawTexiOES(Math.round(x), Math.round(y), 0, label[2], label[3]);
	}

	public void endDrawing(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
