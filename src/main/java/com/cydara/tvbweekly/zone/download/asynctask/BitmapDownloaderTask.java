/*
 * Downloads a bitmap for a URL off the UI thread and, on success, handles everything that follows.
 * It keeps the bitmap in the downloader's memory cache, shows it in the target view if this task
 * is still bound to that view, notifies download listeners and writes a protected JPEG copy to
 * external storage. Callers run it as execute(dirPath, url). The dirPath and url fields are filled
 * in doInBackground and only read afterwards, in onPostExecute and getUrl.
 */
package com.cydara.tvbweekly.zone.download.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cydara.tvbweekly.zone.download.ImageDownloader;
import com.cydara.tvbweekly.zone.download.manager.ImageDownloadManager;
import com.cydara.util.debug.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private ImageDownloader downloader = null;
	private String dirPath = null;
	private String url = null;
	/**
	 * Weak, so a pending download does not keep a discarded view alive; get() may return null once
	 * the view is collected.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public BitmapDownloaderTask(ImageDownloader d, ImageView imageView) {
		downloader = d;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	@Override
	protected Bitmap doInBackground(String... args) {
		// Argument order is directory first, then URL; fewer than two arguments throws
		// ArrayIndexOutOfBoundsException.
		dirPath = args[0];
		url = args[1];
		return downloader.downloadBitmap(url, imageViewReference.get());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		LogUtil.println("BitmapDownloaderTask.onPostExecute()");
		
		// A cancelled task is treated like a failed one, so nothing is cached, shown, broadcast or
		// saved.
		if (isCancelled()) {
            bitmap = null;
        }
		
		if(bitmap != null) {
			final Bitmap result = bitmap;
			ImageDownloader.Type imageType = downloader.getCachedImageType(url);
			// For a URL ending in "img/cover.jpg" with type LARGE this gives "/L_cover.jpg"; any
			// other type gives "/S_cover.jpg".
			String fileName = "/" + (imageType == ImageDownloader.Type.LARGE ? "L_" : "S_") + new File(url).getName();
			LogUtil.w("BitmapDownloaderTask", "BitmapDownloaderTask.onPostExecute(): Url = " + url);
			LogUtil.w("BitmapDownloaderTask", "BitmapDownloaderTask.onPostExecute(): Type = " + (imageType == ImageDownloader.Type.LARGE ? "L" : "S"));
			LogUtil.w("BitmapDownloaderTask", "BitmapDownloaderTask.onPostExecute(): fileName = " + fileName);
			
			SaveBitmapToCacheTask saveBitmapToCacheTask = new SaveBitmapToCacheTask(downloader, bitmap);
			saveBitmapToCacheTask.execute(url);
			LogUtil.println("BitmapDownloaderTask.onPostExecute(): Download success and cache into runtime! " + fileName);
			
			if(imageViewReference != null) {
	            final ImageView imageView = imageViewReference.get();
	            // Looks up the task the downloader currently associates with this view, for the
	            // identity check below.
	            BitmapDownloaderTask bitmapDownloaderTask = downloader.getBitmapDownloaderTask(imageView);
	            // Change bitmap only if this process is still associated with it
	            // Or if we don't use any bitmap to task association
	            if ((this == bitmapDownloaderTask) || (downloader.getMode() != ImageDownloader.Mode.CORRECT)) {
	            	if (imageView != null) {
	            		LogUtil.println("BitmapDownloaderTask.onPostExecute(): Set image bitmap");
	            		// The view update runs later, through the downloader's handler, and reuses
	            		// the final copy of the bitmap captured above.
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
	            }
	            
	            // Listeners are told of completion even when the view was not updated because
	            // another task now owns it.
	            ImageDownloadManager.getInstance().broadcastDownloadComplete(imageType);
			}
			
			// Every successful download is written to storage, whatever happened to the view.
			SaveFileToExternalStorageTask saveFileToExternalStorageTask = new SaveFileToExternalStorageTask(bitmap);
			saveFileToExternalStorageTask.execute(dirPath, fileName);
			LogUtil.println("BitmapDownloaderTask.onPostExecute(): Download success and save to sd! " + fileName);
		}
	}
	
	/**
	 * Null until doInBackground has run.
	 */
	public String getUrl() {
		return url;
	}

}
