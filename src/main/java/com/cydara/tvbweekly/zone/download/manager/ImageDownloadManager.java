/*
 * Process-wide entry point for issue image downloads. It holds one ImageDownloader for the current
 * issue and starts each download on a new thread. It also keeps two listener maps keyed by byte
 * id, which the async tasks notify through broadcastDownloadComplete and broadcastNoSuchImage.
 * Registering again with the same id replaces the earlier listener.
 */
package com.cydara.tvbweekly.zone.download.manager;

import android.widget.ImageView;

import com.cydara.tvbweekly.zone.download.ImageDownloader;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.manager.IOManager;

import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloadManager {

	/**
	 * Created on the first getInstance call.
	 */
	private static ImageDownloadManager MANAGER = null;
	private ImageDownloader imageDownloader = null;
	private ConcurrentHashMap<Byte, OnDownloadCompleteListener> onDownloadCompleteListeners = null;
	private ConcurrentHashMap<Byte, OnNoSuchImageListener> onNoSuchImageListeners = null;
	
	public interface OnDownloadCompleteListener {
		void onDownloadComplete(final ImageDownloader.Type imageType);
	}
	
	public interface OnNoSuchImageListener {
		void onNoSuchImage(final ImageDownloader.Type imageType);
	}

	public ImageDownloadManager() {
		onDownloadCompleteListeners = new ConcurrentHashMap<Byte, OnDownloadCompleteListener>();
		onNoSuchImageListeners = new ConcurrentHashMap<Byte, OnNoSuchImageListener>();
	}

	public static ImageDownloadManager getInstance() {
		if (MANAGER == null) 
			MANAGER = new ImageDownloadManager();
		return MANAGER;
	}
	
	public void registerOnDownloadCompleteListener(byte wId, OnDownloadCompleteListener listener) {
		onDownloadCompleteListeners.put(wId, listener);
	}
	
	public void unRegisterOnDownloadCompleteListener(byte wId) {
		onDownloadCompleteListeners.remove(wId);
	}
	
	public void registerOnNoSuchImageListener(byte wId, OnNoSuchImageListener listener) {
		onNoSuchImageListeners.put(wId, listener);
	}
	
	public void unRegisterOnNoSuchImageListener(byte wId) {
		onNoSuchImageListeners.remove(wId);
	}

	/**
	 * Same as the four-argument form but with no view, so only cache, storage and listeners see
	 * the result.
	 */
	public void download(final String issue, final String url, final ImageDownloader.Type imageType) {
		download(issue, url, imageType, null);
	}

	/**
	 * The downloader is resolved on the caller's thread, so any folder removal for an issue change
	 * also runs on that thread.
	 */
	public void download(final String issue, final String url, final ImageDownloader.Type imageType, final ImageView iv) {
		// The worker keeps the downloader of its own issue, even if a later call replaces it.
		final ImageDownloader downloader = getImageDownloader(issue);

		if(downloader != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// CORRECT mode makes BitmapDownloaderTask apply a result only to a view still
					// bound to that task.
					downloader.setMode(ImageDownloader.Mode.CORRECT);
					LogUtil.d("ImageDownloadManager.download(): url", url);
					LogUtil.d("ImageDownloadManager.download(): imageType", (imageType == ImageDownloader.Type.LARGE ? "L" : "S"));
					downloader.download(url, imageType, iv);
				}
			};

			// Each call starts its own thread; no pool limits how many run at once.
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
	
	/**
	 * Listeners run on whichever thread broadcasts; synchronized so two broadcasts never
	 * interleave their callbacks.
	 */
	public synchronized void broadcastDownloadComplete(ImageDownloader.Type type) {
		if (onDownloadCompleteListeners != null && !onDownloadCompleteListeners.isEmpty() && onDownloadCompleteListeners.size() > 0) {
			for (byte id : onDownloadCompleteListeners.keySet()) {
				onDownloadCompleteListeners.get(id).onDownloadComplete(type);
			}
		}
	}
	
	public synchronized void broadcastNoSuchImage(ImageDownloader.Type type) {
		if (onNoSuchImageListeners != null && !onNoSuchImageListeners.isEmpty() && onNoSuchImageListeners.size() > 0) {
			for (byte id : onNoSuchImageListeners.keySet()) {
				onNoSuchImageListeners.get(id).onNoSuchImage(type);
			}
		}
	}

	/**
	 * Does nothing until a downloader has been created by getImageDownloader.
	 */
	public void clearRuntimeCacheData() {
		if(imageDownloader != null) {
			imageDownloader.clearCache();
		}
	}
	
	public void deepClearRuntimeCacheData() {
		if(imageDownloader != null) {
			imageDownloader.deepClearCache();
		}
	}
	
	/**
	 * Example: if the current downloader is for issue "A", a call with "B" deletes the default
	 * storage folder and returns a new downloader for "B". A later call with "B" returns that same
	 * object. If the current downloader's issue is null, it is kept whatever issue is passed.
	 */
	public ImageDownloader getImageDownloader(final String issue) {
		if(imageDownloader == null) {
			imageDownloader = new ImageDownloader(issue);
		}
		else if(imageDownloader != null && imageDownloader.getIssue() != null 
				&& !imageDownloader.getIssue().equals(issue)) {
			IOManager.getInstance().removeFolder(
					IOManager.EXTERNAL_DIRECTORY + "/" 
					+ IOManager.DEFAULT_STORAGE_FOLDER);
			imageDownloader = new ImageDownloader(issue);
		}
		return imageDownloader;
	}
}
