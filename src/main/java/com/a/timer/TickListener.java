/*
 * Callback for periodic work; TimerTaskAdapter calls onTick on each timer run.
 */
package com.a.timer;

public interface TickListener {
	public void onTick();
}
