/*
 * Second stage of the image lookup. It reads the protected image file at dirPath/fileName from
 * external storage. On success it puts the image in the memory cache, posts it to the view and
 * notifies listeners. On failure it asks the downloader to fetch the URL from the network.
 */
package com.cydara.tvbweekly.zone.download.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cydara.tvbweekly.zone.download.ImageDownloader;
import com.cydara.tvbweekly.zone.download.manager.ImageDownloadManager;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.manager.ImageProtectedManager;

public class LoadFileFromExternalStorageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageDownloader downloader = null;
	private ImageView imageView = null;
	private String url = null;

	public LoadFileFromExternalStorageTask(ImageDownloader d, ImageView iv) {
		downloader = d;
		imageView = iv;
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		String dirPath = args[0];
		String fileName = args[1];
		url = args[2];
		// Runs on the background thread; null means the file could not be read or does not exist.
		Bitmap bitmap = ImageProtectedManager.getInstance().retrieveProtectedImageFromExternalStorage(dirPath, fileName);
		return bitmap;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		if(result == null) {
			LogUtil.println("LoadFileFromExternalStorageTask.onPostExecute(): no file here! wait to download\n" + url);
			// Last fallback: the downloader fetches the image over the network for the same view.
			downloader.forceDownload(url, imageView);
		}
		else {
			LogUtil.println("LoadFileFromExternalStorageTask.onPostExecute(): file is existing, put into cache\n" + url);
			// Caching first means a later LoadBitmapFromCacheTask for this URL hits memory and
			// skips the storage read.
			downloader.addBitmapToCache(url, result);
			LogUtil.println("LoadFileFromExternalStorageTask.onPostExecute(): set image\n" + url);
			downloader.cancelPotentialDownload(url, imageView);
			// Unlike the cache stage, this posts even when imageView is null; the runnable's own
			// check then skips the update.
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
			
			ImageDownloadManager.getInstance().broadcastDownloadComplete(downloader.getCachedImageType(url));
		}
	}
}
