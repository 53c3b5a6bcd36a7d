/*
 * Stores one bitmap under its URL in the downloader's memory cache on a background thread. Callers
 * run it as execute(url), after passing the bitmap to the constructor.
 */
package com.cydara.tvbweekly.zone.download.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cydara.tvbweekly.zone.download.ImageDownloader;
import com.cydara.util.debug.LogUtil;

public class SaveBitmapToCacheTask extends AsyncTask<String, Void, Void> {
	private ImageDownloader downloader = null;
	private Bitmap bitmap = null;

	public SaveBitmapToCacheTask(ImageDownloader d, Bitmap b) {
		downloader = d;
		bitmap = b;
	}

	@Override
	protected Void doInBackground(String... args) {
		String url = args[0];
		LogUtil.w("SaveBitmapToCacheTask", "SaveBitmapToCacheTask.doInBackground(): url = " + url);
		downloader.addBitmapToCache(url, bitmap);
		return null;
	}
}
