/*
 * Drives a GameBase's update and draw calls at a fixed target frame time, with optional catch-up
 * updates. onSurfaceCreated sets up GL state and has the game load its textures. onSurfaceChanged
 * sets a projection measured in pixels. Both clear frameSkipState, so the first frame after either
 * one skips the timing logic. Each onDrawFrame then sleeps if the last frame ended early, or runs
 * extra updates without drawing if it was late and skipping is on, before one normal update and
 * draw.
 */
package jp.co.syritec;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer{
	
	GameBase gameBase;	
	
	private long frameTime ;
	/**
	 * The sleep taken on the previous frame; it is subtracted from the next elapsed time so the
	 * sleep is not counted as work time.
	 */
	private long sleepTime ;

	private boolean frameSkipEnable ;
	/**
	 * False after the surface is created or resized; the next frame only sets it to true, so the
	 * pause during setup cannot trigger a burst of catch-up updates.
	 */
	private boolean frameSkipState ;

	protected int surfaceWidth ;
	protected int surfaceHeight ;

	protected FPSManager fpsManager ;
	
	/**コンストラクタ*/
	public GLRenderer(GameBase mainActivity) {
		this.gameBase = mainActivity ;
		this.fpsManager = new FPSManager(10);
	}
	
	/**描画関数*/
	public void onDrawFrame(GL10 gl) {

		fpsManager.calcFPS();

		if (frameSkipState) {
			// Example with frameTime 33: an elapsed time of 20 sleeps 13 ms and skips catch-up,
			// while an elapsed time of 80 leaves 47, which runs one extra update (47 to 14) before
			// the normal one.
			long elapsedTime = fpsManager.getElapsedTime() - sleepTime;

			// An elapsed time of zero or less goes to the else branch and is not slept on.
			if ((elapsedTime < frameTime) && (elapsedTime > 0)) {
				sleepTime = frameTime - elapsedTime;
				try {
				    Thread.sleep(sleepTime);
				} catch(InterruptedException e) {}
				elapsedTime = 0;
			}
			else {
				sleepTime = 0;
				// One frameTime is subtracted because the normal update at the end of the method
				// covers one frame.
				elapsedTime = elapsedTime - frameTime;
			}

			if ((elapsedTime >= frameTime) && frameSkipEnable) {//遅れた分だけ更新のみ行う
				// frameTime must be positive when skipping is on, or this loop never ends.
				while(elapsedTime >= frameTime) {
					gameBase.update();
				    elapsedTime = elapsedTime - frameTime;
				}
			}
		} else {
			frameSkipState = true;
		}
		// Every callback runs exactly one regular update and one draw, whether or not catch-up
		// happened.
		this.gameBase.update() ;
		this.gameBase.draw(gl) ;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		frameSkipState = false;

		surfaceWidth = width;
		surfaceHeight = height;
		gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Origin at the bottom left, one unit per surface pixel.
		GLU.gluOrtho2D(gl, 0, width, 0,height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		frameSkipState = false;

		// Runs on each surface creation, so textures are loaded again whenever a new GL context is
		// made.
		this.gameBase.initLoadTexture(gl);
		
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending, so texture transparency shows through.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		gl.glClearColor(0, 0, 0, 1);

		// Only counter-clockwise wound faces are drawn; clockwise geometry is culled.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
		// Depth testing is off, so draw order alone decides what appears on top.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glShadeModel(GL10.GL_FLAT);
	}

	public long getFrameTime() {
		return frameTime;
	}

	public void setFrameTime(long frameTime) {
		this.frameTime = frameTime;
	}

	public long getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}

	public boolean isFrameSkipEnable() {
		return frameSkipEnable;
	}

	public void setFrameSkipEnable(boolean frameSkipEnable) {
		this.frameSkipEnable = frameSkipEnable;
	}

	public boolean isFrameSkipState() {
		return frameSkipState;
	}

	public void setFrameSkipState(boolean frameSkipState) {
		this.frameSkipState = frameSkipState;
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	public void setSurfaceWidth(int surfaceWidth) {
		this.surfaceWidth = surfaceWidth;
	}

	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	public void setSurfaceHeight(int surfaceHeight) {
		this.surfaceHeight = surfaceHeight;
	}
	
}
