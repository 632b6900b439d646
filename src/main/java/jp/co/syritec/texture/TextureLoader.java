package jp.co.syritec.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads an image as a GL texture.
 */
public class TextureLoader {

	/**
	 * @param resId the drawable to load, or 0 for the downloaded file name + ".png" in the app's
	 *            files
	 * @return the GL texture id, or 0 when the image cannot be read
	 */
	public static int loadTexture(GL10 gl, Context context, int resId, String name) {
		Bitmap bitmap;
		if (resId != 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		} else {
			try {
				InputStream in = context.openFileInput(name + ".png");
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.e("TextureLoader", "cannot read " + name + ".png: " + e);
				return 0;
			}
		}
		if (bitmap == null) {
			return 0;
		}

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return textures[0];
	}
}
