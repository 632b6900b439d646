package jp.co.syritec;

/**
 * Frame timing for GLRenderer: the time since the previous frame.
 */
public class FPSManager {

	// 前フレームの時刻（ミリ秒）
	private long prevTime = 0;
	private long elapsedTime = 0;

	/**
	 * @param sampleCount the frames a frame rate would be averaged over; GLRenderer reads only the
	 *            elapsed time, so no rate is kept
	 */
	public FPSManager(int sampleCount) {
	}

	/**
	 * Called once a frame: records the frame's time.
	 */
	public void calcFPS() {
		long now = System.currentTimeMillis();
		// The first frame has no previous one, so its elapsed time is 0.
		elapsedTime = (prevTime == 0) ? 0 : now - prevTime;
		prevTime = now;
	}

	/**
	 * @return ms since the previous frame
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}
}
