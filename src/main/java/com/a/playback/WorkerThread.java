/*
 * Background loop that runs at most one pending task per 10 ms sleep. setTask replaces any task
 * not yet taken, and requestStop ends the loop after the current pass; an interrupt is printed and
 * the loop goes on.
 */
package com.a.playback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class WorkerThread extends Thread {
	final ScorePlayer owner;
	
	private AtomicReference<Runnable> pendingTask = new AtomicReference<Runnable>();
	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	
	WorkerThread(ScorePlayer scorePlayer) {
		this.owner = scorePlayer;
	}

    public final void requestStop() {
		this.stopRequested.set(true);
	}

    public final void setTask(Runnable task) {
		this.pendingTask.set(task);
	}

    @Override
	public final void run() {
		// On Android, -1 is a slightly higher priority than the default of 0.
		android.os.Process.setThreadPriority(-1);
		do {
			Runnable task = this.pendingTask.getAndSet(null);
			if (task != null) {
				task.run();
			}
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (!this.stopRequested.get());
	}
}
