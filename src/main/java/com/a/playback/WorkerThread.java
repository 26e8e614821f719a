package com.a.playback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs at most one pending task per 10 ms pass. setTask replaces any task not yet taken, so only
 * the latest one runs.
 */
final class WorkerThread extends Thread {
	final ScorePlayer owner;
	
	private AtomicReference pendingTask = new AtomicReference((Runnable)null);
	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	
	private WorkerThread(ScorePlayer scorePlayer) {
		this.owner = scorePlayer;
	}

	WorkerThread(ScorePlayer scorePlayer, byte unused) {
		this(scorePlayer);
	}

    public final void requestStop() {
		this.stopRequested.set(true);
	}

    public final void setTask(Runnable paramRunnable) {
		this.pendingTask.set(paramRunnable);
	}

    @Override
	public final void run() {
		// -1 is one step more favored than Android's default of 0.
		android.os.Process.setThreadPriority(-1);
		// The stop flag is checked only after a task and the sleep, so stopping takes up to one
		// pass.
		do {
			Runnable task = (Runnable) this.pendingTask.getAndSet(null);
			if (task != null) {
				task.run();
			}
			try {
				Thread.sleep(10L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
		} while (!this.stopRequested.get());
	}
}
