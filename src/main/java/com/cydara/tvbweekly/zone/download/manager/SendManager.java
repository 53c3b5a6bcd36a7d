/*
 * Queues image HTTP requests on one shared thread pool. The one-argument form wraps the URL in
 * DownloadImageRunnable; the two-argument form wraps it in DownloadRunnable tagged with the sender
 * id. Both go through sendHttpRequest.
 */
package com.cydara.tvbweekly.zone.download.manager;

import com.cydara.tvbweekly.zone.download.runnable.DownloadImageRunnable;
import com.cydara.tvbweekly.zone.download.runnable.DownloadRunnable;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SendManager {
	public static SendManager MANAGER = null;

	private final int CORE_POOL_SIZE = 1;
	private final int MAX_POOL_SIZE = Integer.MAX_VALUE;
	private final long KEEP_ALIVE_TIME = 10;

	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> workQueue = null;

	public SendManager() {
		// A SynchronousQueue holds no tasks, and fairness true makes waiting workers take
		// hand-offs in FIFO order.
		workQueue = new SynchronousQueue<Runnable>(true);
		// With no queue capacity, each execute either hands the task to an idle thread or starts a
		// new one, up to Integer.MAX_VALUE threads. One core thread stays alive; the others end
		// after 60 seconds idle.
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 60L, TimeUnit.SECONDS, workQueue);
	}

	public static SendManager getInstance() {
		if (MANAGER == null)
			MANAGER = new SendManager();
		return MANAGER;
	}
	
	public synchronized void sendImageRequest(String url) {
		Runnable runnable = new DownloadImageRunnable(url);
		sendHttpRequest(runnable);
	}

	public synchronized void sendImageRequest(String url, byte fromId) {
		Runnable runnable = new DownloadRunnable(url, fromId);
		sendHttpRequest(runnable);
	}

	private void sendHttpRequest(Runnable runnable) {
		executor.execute(runnable);
	}
}
