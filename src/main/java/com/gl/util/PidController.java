/*
 * Each call to step turns the gap between a value and its target into a clamped correction. It
 * uses a proportional term, a running sum of errors and the change since the previous error.
 * configure or init must run before step, or every gain is 0 and step returns 0.
 */
package com.gl.util;

/**
 * PID controller that steers a value toward a target: the renderer's frame delay, and the camera
 * springs of the playback motion.
 */
public final class PidController {
	private float proportional;
	private float integral;
	private float derivative;
	private float minOutput;
	private float maxOutput;
	private float errorSum = 0;
	private float lastError = 0;

	public final void configure(float proportional, float integral, float derivative, float minOutput, float maxOutput) {
		this.proportional = proportional;
		this.integral = integral;
		this.derivative = derivative;
		this.minOutput = minOutput;
		this.maxOutput = maxOutput;
		// Clears the history, so errors from a previous configuration cannot carry into the new
		// one.
		reset();
	}

	/**
	 * Gains of a damped spring: the force pulls toward the target and the derivative term brakes.
	 */
	public final void init() {
		configure(0.02f, 0f, 0.2f, -1f, 1f);
	}

	public final void reset() {
		errorSum = 0;
		lastError = 0;
	}

	/**
	 * One step toward target (a spring's force, or the renderer's sleep that brings the measured
	 * frame time to the target one), bounded by the output limits.
	 */
	public final float step(float value, float target) {
		// With init gains, value 0 and target 10 gives error 10 and an output of 0.02·10 + 0.2·(10
		// − 0) = 2.2, clamped to 1. Next, value 5 gives 0.02·5 + 0.2·(5 − 10) = −0.9.
		float error = target - value;
		// Sums every error since the last reset or configure.
		errorSum += error;
		float output = proportional * error + integral * errorSum + derivative * (error - lastError);
		lastError = error;
		// Clamps into [minOutput, maxOutput]; the sum and last error are updated even when the
		// output is clamped.
		return Math.max(minOutput, Math.min(maxOutput, output));
	}
}
