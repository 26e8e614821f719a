/*
 * Wraps a TickListener as a TimerTask so that each run forwards to its onTick.
 */
package com.a.timer;

import java.util.TimerTask;

public final class TimerTaskAdapter extends TimerTask {
	private TickListener callback;

	public TimerTaskAdapter(TickListener callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.onTick();
	}
}
