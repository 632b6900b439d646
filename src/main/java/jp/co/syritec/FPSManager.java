package jp.co.syritec;

/**
 * Frame timing for GLRenderer: the time since the previous frame, and the frame rate over the last
 * sampleCount frames.
 */
public class FPSManager {

	// 直近フレームの時刻（ミリ秒）
	private final long[] frameTimes;
	private int frameIndex = 0;
	private long elapsedTime = 0;
	private float fps = 0;

	public FPSManager(int sampleCount) {
		this.frameTimes = new long[sampleCount];
	}

	/**
	 * Called once a frame: records the frame's time.
	 */
	public void calcFPS() {
		long now = System.currentTimeMillis();
		long prevTime = frameTimes[(frameIndex + frameTimes.length - 1) % frameTimes.length];
		// The first frame has no previous one, so its elapsed time is 0.
		elapsedTime = (prevTime == 0) ? 0 : now - prevTime;
		long oldestTime = frameTimes[frameIndex];
		if (oldestTime != 0 && now > oldestTime) {
			fps = frameTimes.length * 1000.0f / (now - oldestTime);
		}
		frameTimes[frameIndex] = now;
		frameIndex = (frameIndex + 1) % frameTimes.length;
	}

	/**
	 * @return ms since the previous frame
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}
}
