package com.lorlenor.stats;

/**
 * Keeps a rolling window of integer samples and reports their mean,
 * standard deviation and maximum.
 *
 */
public final class RunningStats {
	/**
	 * Ring buffer of samples.
	 */
	private int[] samples;
	/**
	 * Window size. Once count reaches it, each add overwrites the oldest sample.
	 */
	private int capacity;

	/**
	 * Cached population variance, which divides by count rather than count - 1.
	 */
	private double variance;
	private double mean;
	private boolean meanValid = false;
	private boolean varianceValid = false;

	/**
	 * Contains the next available index to fill with a sample
	 */
	private int nextIndex;

	/**
	 * Number of samples actually in the samples array, may not match samples.length during early use
	 */
	private int count;

	/**
	 * Create a RunningStats object that holds up to 100 samples.
	 */
	public RunningStats() {
		capacity = 100;
		samples = new int[capacity];
	}

	public final double getMean() {
		if (meanValid) {
			return mean;
		}
		if (count > 0) {
			int total = 0;
			// The sum does not depend on order, so indices 0..count-1 cover the window whether or
			// not it has wrapped.
			for (int i = 0; i < capacity && i < count; i++) {
				total += samples[i];
			}
			mean = (double) total / (double) count;
			meanValid = true;
			return mean;
		} else {
			// An empty window reports a mean of 0.
			return 0;
		}
	}

	/**
	 * Appends a new millisecond value to the sample set.
	 * 
	 * @param ms	Time, in milliseconds, to append.
	 */
	public final void add(int ms) {
		samples[nextIndex++] = ms;
		nextIndex %= capacity;
		count = Math.min(capacity, count + 1);
		meanValid = false;
		varianceValid = false;
	}
	public final double getStdDeviation() {
		if (count > 0) {
			double sumSquares = 0;

			if (varianceValid) {
				sumSquares = variance;
			} else {
				if (count > 0) {
					double mean = getMean();
					for (int i = 0; i < capacity && i < count; i++) {
						sumSquares += Math.pow((double) samples[i] - mean, 2);
					}
					variance = sumSquares / (double) count;
					varianceValid = true;
					sumSquares = variance;
				} 
			}
			return Math.sqrt(sumSquares);
		} else {
			return 0;
		}
	}
	public final int getMax() {
		// With no samples this returns Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < capacity && i < count; i++) {
			max = Math.max(samples[i], max);
		}
		return max;
	}

}
