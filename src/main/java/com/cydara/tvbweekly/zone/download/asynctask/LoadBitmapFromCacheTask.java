/*
 * First stage of a three-step image lookup. It checks the downloader's memory cache for the URL;
 * on a miss it passes the same view and arguments to LoadFileFromExternalStorageTask, which in
 * turn falls back to a network download. Callers run it as execute(dirPath, fileName, url). Only
 * url is used here; the other two arguments are just passed on.
 */
package com.cydara.tvbweekly.zone.download.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cydara.tvbweekly.zone.download.ImageDownloader;
import com.cydara.tvbweekly.zone.download.manager.ImageDownloadManager;
import com.cydara.util.debug.LogUtil;

public class LoadBitmapFromCacheTask extends AsyncTask<String, Void, Bitmap> {
	private ImageDownloader downloader = null;
	private String dirPath = null;
	private String fileName = null;
	private String url = null;
	private ImageView imageView = null;

	public LoadBitmapFromCacheTask(ImageDownloader d, ImageView iv) {
		downloader = d;
		imageView = iv;
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		dirPath = args[0];
		fileName = args[1];
		url = args[2];
		LogUtil.println("LoadBitmapFromCacheTask.doInBackground()");
		// The cache read happens on the background thread; a null result means a miss.
		Bitmap bitmap = downloader.getBitmapFromCache(url);
		return bitmap;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		if(result == null) {
			LogUtil.println("LoadBitmapFromCacheTask.onPostExecute(): no cached!, check sdcard ");
			// The view reference is handed on unchanged, so the next stage updates the same view.
			LoadFileFromExternalStorageTask loadFileFromExternalStorageTask = new LoadFileFromExternalStorageTask(downloader, imageView);
			loadFileFromExternalStorageTask.execute(dirPath, fileName, url);
		}
		else {
			LogUtil.println("LoadBitmapFromCacheTask.onPostExecute(): it is in runtime cached, set image !");
			// On a hit, any pending download the downloader holds for this URL and view is dealt
			// with before the cached image is posted.
			downloader.cancelPotentialDownload(url, imageView);
			
			if(imageView != null) {
				downloader.getUpdateImageHandler().post(new Runnable() {
					@Override
					public void run() {
						if(imageView != null) {
							imageView.setImageBitmap(result);
							imageView.invalidate();
							imageView.requestLayout();
						}
					}
            	});
			}
			
			// A cache hit also counts as a completed download for listeners, using the type the
			// downloader records for the URL.
			ImageDownloadManager.getInstance().broadcastDownloadComplete(downloader.getCachedImageType(url));
		}
	}
}
