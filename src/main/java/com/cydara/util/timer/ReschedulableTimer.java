package com.cydara.util.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Timer that runs one Runnable after a delay; reschedule() drops a pending run and schedules
 * the same Runnable again.
 */
public class ReschedulableTimer extends Timer {

	private Runnable task;
	private TimerTask timerTask;

	public synchronized void schedule(Runnable runnable, long delay) {
		this.task = runnable;
		reschedule(delay);
	}

	public synchronized void reschedule(long delay) {
		if (task == null) {
			return;
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		final Runnable r = task;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				r.run();
			}
		};
		schedule(timerTask, delay);
	}
}
