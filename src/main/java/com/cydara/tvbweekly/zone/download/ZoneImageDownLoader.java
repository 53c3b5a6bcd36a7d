/*
 * A single shared loader whose memory cache, three-thread pool and main-thread handler serve every
 * caller. Each request is keyed by dirPath plus file name. A memory hit is delivered without
 * touching the disk. Otherwise a worker reads the protected file, or else fetches the URL, stores
 * a successful download under dirPath and caches it. deliver sets the ImageView only if its tag
 * still equals the URL, so a recycled view never gets another request's image.
 */
package com.cydara.tvbweekly.zone.download;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.cydara.tvbweekly.zone.download.listener.OnImageDownload;
import com.cydara.tvbweekly.zone.download.runnable.DownloadRunnable;
import com.cydara.util.manager.ImageProtectedManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from memory, then from its file under dirPath, then from the network (saving it
 * there). The callback gets the bitmap, or null on failure, once on the UI thread.
 */
public class ZoneImageDownLoader {

	private static ZoneImageDownLoader instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Capped at 4 MiB (4,194,304 bytes), counted with getByteCount. A 1000x1000 ARGB_8888 bitmap
	 * (4,000,000 bytes) nearly fills it alone.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * synchronized so two threads can't create two instances.
	 */
	public static synchronized ZoneImageDownLoader getInstance() {
		if (instance == null) {
			instance = new ZoneImageDownLoader();
		}
		return instance;
	}

	public void imageDownload(String url, String dirPath, OnImageDownload callback) {
		imageDownload(url, null, dirPath, null, callback);
	}

	public void imageDownload(String url, ImageView imageView, String dirPath, OnImageDownload callback) {
		imageDownload(url, imageView, dirPath, null, callback);
	}

	/** Memory and network only. */
	public void imageDownload(String url, ImageView imageView, OnImageDownload callback) {
		imageDownload(url, imageView, null, null, callback);
	}

	/** fileName null: the last part of the URL. */
	public void imageDownload(final String url, final ImageView imageView, final String dirPath, String fileName,
			final OnImageDownload callback) {
		// A null or empty URL still gets a callback, with null.
		if (url == null || url.length() == 0) {
			deliver(null, url, imageView, callback);
			return;
		}
		// For a URL ending in /img/p1.jpg the name is p1.jpg.
		final String name = fileName != null ? fileName : new File(url).getName();
		// With no dirPath the key begins with "null/", so memory-only requests are told apart by
		// file name alone.
		final String key = dirPath + "/" + name;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			deliver(cached, url, imageView, callback);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// The disk is read, and written after a download, only when a dirPath is given.
				if (dirPath != null) {
					bitmap = ImageProtectedManager.getInstance().retrieveProtectedImageFromExternalStorage(dirPath, name);
				}
				if (bitmap == null) {
					bitmap = DownloadRunnable.fetch(url);
					if (bitmap != null && dirPath != null) {
						ImageProtectedManager.getInstance().protectJPEGImageToExternalStorage(bitmap, dirPath, name);
					}
				}
				if (bitmap != null) {
					// Only successes are cached, so a failed URL is tried again on the next
					// request.
					memoryCache.put(key, bitmap);
				}
				// Runs on a worker thread; deliver moves the result to the main thread.
				deliver(bitmap, url, imageView, callback);
			}
		});
	}

	/** The stored file only. */
	public void loadLocalImage(final String dirPath, final String fileName, final OnImageDownload callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Not cached in memory. With a null url and imageView, only the callback is run.
				deliver(ImageProtectedManager.getInstance().retrieveProtectedImageFromExternalStorage(dirPath, fileName),
						null, null, callback);
			}
		});
	}

	/** Percent of the expected files (jpg or png) that are in dirPath, at most 100. */
	public int imageDownloadProgress(String dirPath, int expectedFiles) {
		File[] files = new File(dirPath).listFiles();
		// A missing or unreadable folder, or an expectedFiles of 0 or less, gives 0.
		if (files == null || expectedFiles <= 0) {
			return 0;
		}
		int count = 0;
		for (File file : files) {
			String name = file.getName().toLowerCase();
			// Counts by suffix alone, so files ending in .jpeg are not counted.
			if (name.endsWith("jpg") || name.endsWith("png")) {
				count++;
			}
		}
		// Integer math: 7 of 9 files gives 700 / 9 = 77, and extra files cap the result at 100.
		return Math.min(100, 100 * count / expectedFiles);
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	private void deliver(final Bitmap bitmap, final String url, final ImageView imageView, final OnImageDownload callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The tag check skips an ImageView that has since been given another URL.
				if (bitmap != null && imageView != null && url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
				if (callback != null) {
					// The callback runs on failure too, and then receives null.
					callback.onDownloadSucc(bitmap);
				}
			}
		});
	}
}
