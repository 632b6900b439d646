package jp.co.syritec.texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a texture as a quad centred on x, y, rotated (degrees) and scaled about that centre.
 */
public class TextureDrawer {

	private static final int ONE = 0x10000; // 固定小数点の1

	/**
	 * The whole texture on a width x height quad.
	 */
	public static void drawTexture(GL10 gl, int tex_id, float x, float y, int width, int height,
			float rotate, float scale_x, float scale_y) {
		int vertices[] = {
				-width * ONE / 2, -height * ONE / 2, 0,
				 width * ONE / 2, -height * ONE / 2, 0,
				-width * ONE / 2,  height * ONE / 2, 0,
				 width * ONE / 2,  height * ONE / 2, 0 };
		// The bitmap's top row is t = 0, so the upper vertices take it.
		int texCoords[] = { 0, ONE, ONE, ONE, 0, 0, ONE, 0 };
		drawTexture(gl, tex_id, x, y, rotate, scale_x, scale_y, vertices, texCoords);
	}

	/**
	 * A triangle strip of four fixed-point vertices (x, y, z) relative to x, y, with fixed-point
	 * texture coordinates (s, t).
	 */
	public static void drawTexture(GL10 gl, int tex_id, float x, float y, float rotate,
			float scale_x, float scale_y, int[] vertices, int[] texCoords) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex_id);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0);
		gl.glRotatef(rotate, 0, 0, 1);
		gl.glScalef(scale_x, scale_y, 1);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, toBuffer(vertices));
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, toBuffer(texCoords));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private static IntBuffer toBuffer(int[] values) {
		IntBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asIntBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
