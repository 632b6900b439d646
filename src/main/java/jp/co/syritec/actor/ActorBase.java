package jp.co.syritec.actor;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every actor: a position on the GL surface (origin at the bottom left), a rotation and an
 * enable flag.
 */
public abstract class ActorBase {

	protected float x;
	protected float y;
	protected float rotation;
	protected boolean enable;

	public ActorBase(float x, float y, float rotation, boolean enable) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.enable = enable;
	}

	/**
	 * 描画
	 */
	public abstract void draw(GL10 gl, int tex_id);

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
