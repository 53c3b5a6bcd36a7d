package com.cydara.tvbweekly.zone.download.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydara.tvbweekly.zone.download.manager.ReceiveManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image and hands it, or null on any failure, to the listener of fromId.
 */
public class DownloadRunnable implements Runnable {

	private String url;
	private byte fromId;

	public DownloadRunnable(String url, byte fromId) {
		this.url = url;
		this.fromId = fromId;
	}

	@Override
	public void run() {
		ReceiveManager.getInstance().broadcastImageResponse(fetch(url), fromId);
	}

	/** The decoded image at url, or null. */
	public static Bitmap fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
