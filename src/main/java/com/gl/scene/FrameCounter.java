package com.gl.scene;

import android.os.SystemClock;

/**
 * <code>FrameCounter</code>
 * 
 * <p> Tools to compute the average framerate. The algorithm works as follows:</p>
 * 
 * [1] a snapshot of time is taken on every render cycle.
 * [2] the time differences between snapshots are stored in a ring buffer.
 * [3] the average is computed by dividing the sum of the array elements by its length.
 */
public final class FrameCounter {

	private long lastTime = -1L;
	private int[] frameTimes;
	private int index = 0;
	
	/**
	 * @param collectorCount is the number of average samples
	 */
	public FrameCounter(int collectorCount) {
		// A non-positive count becomes one sample slot.
		if (collectorCount <= 0) {
			collectorCount = 1;
		}
		frameTimes = new int[collectorCount];
	}
	
	/**
	 * call this method on each rendering cycle to enable framerate computation.
	 */
	public final void tick() {
		long currentTime = SystemClock.elapsedRealtime();
		// The first tick only records the time; intervals start from the second.
		if (lastTime > 0) {
			frameTimes[index] = (int) (currentTime - lastTime);
			index++;
			index %= frameTimes.length;
		}
		lastTime = currentTime;
	}
	
	/**
	 * since this class isn't thread-safe, this method would return an approximate value if called
	 * while scene is rendering.
	 * @return the average number of frames per second, or 0 if no time has been measured.
	 */
	public final int getFps() {
		int sum = 0;
		for (int i = 0; i < frameTimes.length; i++) {
			sum += frameTimes[i];
		}
		// Unfilled slots count as 0 until the buffer wraps, which raises early fps; e.g. one 20 ms
		// sample in 4 slots gives 1000 / 5 = 200. Integer division truncates.
		sum /= frameTimes.length;
		return sum == 0? 0 : 1000 / sum; 
	}
}
