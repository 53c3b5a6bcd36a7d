package com.cydara.tvbweekly.zone.download.runnable;

import com.cydara.tvbweekly.zone.download.manager.ReceiveManager;

/**
 * Fetches one image and hands it, or null on any failure, to every listener.
 */
public class DownloadImageRunnable implements Runnable {

	private String url;

	public DownloadImageRunnable(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		ReceiveManager.getInstance().broadcastImageResponse(DownloadRunnable.fetch(url));
	}
}
