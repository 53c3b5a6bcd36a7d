package com.cydara.tvbweekly.zone.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.widget.ImageView;

import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.constant.Constants;
import com.cydara.tvbweekly.zone.download.asynctask.BitmapDownloaderTask;
import com.cydara.tvbweekly.zone.download.asynctask.LoadBitmapFromCacheTask;
import com.cydara.tvbweekly.zone.download.manager.ImageDownloadManager;
import com.cydara.tvbweekly.zone.manager.ContextManager;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.io.FlushedInputStream;
import com.cydara.util.manager.IOManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads issue images from cache or network. It keeps a per-issue record of which size each image
 * was requested at, plus a two-level bitmap cache.
 */
public class ImageDownloader {
    
    public static enum Type {LARGE, SMALL};
    public static enum Mode {NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT};
    private Mode mode = Mode.NO_ASYNC_TASK;
    private static final String LOG_TAG = "ImageDownloader";
	
    private ConcurrentHashMap<String, ImageDownloader.Type> imageTypeCache = null;
    
    private String dirPath = null;
    private String issue = null;

    /**
     * Records the image type for the specified URL and loads the image into the provided
     * ImageView, from the cache or by downloading it.
     * 
     * @param url The URL of the image to download.
     * @param type Whether the large or the small version of the image is wanted.
     * @param imageView The ImageView to bind the downloaded image to.
     */
    public void download(String url, Type type, ImageView imageView) {
    	LogUtil.w(LOG_TAG, "ImageDownloader.download(): Url = " + url);
    	LogUtil.w(LOG_TAG, "ImageDownloader.download(): Type = " + (type == Type.LARGE ? "L" : "S"));
    
    	// The key is the issue plus the file name only, e.g. issue "7" and ".../a.jpg" give
    	// "7|a.jpg". Different URLs ending in the same name share one entry.
    	String imageName = issue + "|" + new File(url).getName();
    	// This must be recorded before the next call, because the two-argument download picks the
    	// file prefix from this entry.
    	imageTypeCache.put(imageName, type);
    	
    	LogUtil.w(LOG_TAG, "ImageDownloader.download(): Type (From map)= " + getCachedImageType(url));
        
        download(url, imageView);
    }

    public void download(final String url, final ImageView imageView) {
    	// Unrecorded URLs default to LARGE, so the file becomes "/L_" plus the name.
    	final String fileName = "/" + (getCachedImageType(url) == Type.LARGE ? Constants.LARGE_IMAGE_PREFIX : Constants.SMALL_IMAGE_PREFIX) + new File(url).getName();;
        // Every request pushes the automatic cache clear back to ten seconds after the latest
        // call.
        resetPurgeTimer();
       
        // The current context must be an Activity, or this cast throws.
        Context context = ContextManager.getInstance().getCurrentContext();
        
        ((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				LogUtil.w(LOG_TAG, "ImageDownloader.download(): start check cache");
		        
		        if (imageView != null) {
		            LoadBitmapFromCacheTask loadBitmapFromCacheTask = new LoadBitmapFromCacheTask(ImageDownloader.this, imageView);
		            loadBitmapFromCacheTask.execute(dirPath, fileName, url);
		        }
		        else {
		            // With no view to bind to, the cache check is skipped and the image is fetched
		            // directly, off the UI thread: the default mode fetches on the calling thread.
		            new Thread(new Runnable() {
		                @Override
		                public void run() {
		                    forceDownload(url, imageView);
		                }
		            }).start();
		        }
			}
        	
        });
        
    }

	/**
	 * Same as download but the image is always downloaded and the cache is not
	 * used.
	 */
    public void forceDownload(String url, ImageView imageView) {
        // State sanity: url is guaranteed to never be null in DownloadedDrawable and cache keys.
        if (url == null) {
            if (imageView != null) {
                imageView.setImageDrawable(null);
                imageView.invalidate();
                imageView.requestLayout();
            }
            return;
        }

        // False means this view already has a task for the same URL, so nothing new is started.
        if (cancelPotentialDownload(url, imageView)) {
            switch (mode) {
                // This mode fetches on the calling thread and sets the result immediately. The
                // bitmap may be null after a failed fetch, which clears the image.
                case NO_ASYNC_TASK:
                    Bitmap bitmap = downloadBitmap(url, imageView);
                    addBitmapToCache(url, bitmap);

                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.invalidate();
                        imageView.requestLayout();
                    }
                    break;
                case NO_DOWNLOADED_DRAWABLE:
                    if (imageView != null) {
                    	// No placeholder is set in this mode, so a later call cannot find and
                    	// cancel this task.
                    	imageView.setMinimumHeight(156);
                    }
                    BitmapDownloaderTask task = new BitmapDownloaderTask(this, imageView);
                    task.execute(dirPath, url);
                    break;

                // The placeholder goes on the view before execute. A later request for the same
                // view can then find this task through it and cancel it.
                case CORRECT:
                	BitmapDownloaderTask tmp = new BitmapDownloaderTask(this, imageView);
                    DownloadedDrawable downloadedDrawable = new DownloadedDrawable(tmp);
                    if (imageView != null) {
                        imageView.setImageDrawable(downloadedDrawable);
                    }
                    
                    tmp.execute(dirPath, url);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view.
     * Returns false if the download in progress deals with the same url. The download is not
     * stopped in that case.
     */
    public boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.getUrl();
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                // The earlier task is cancelled so its late result cannot overwrite the newer
                // image.
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this imageView.
     * null if there is no such task.
     */
    public BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                // This may be null once the task has been garbage collected, which counts as no
                // download in progress.
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    public Bitmap downloadBitmap(String url, ImageView imageView) {
        // Only the AndroidHttpClient is closed in the finally block below.
        final HttpClient client = (mode == Mode.NO_ASYNC_TASK) ? new DefaultHttpClient() :
            AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 shows the fallback image and returns null. A null entity
            // returns null without that fallback.
            if (statusCode != HttpStatus.SC_OK) { 
                LogUtil.w(LOG_TAG, "Error " + statusCode + " while retrieving bitmap from " + url); 
                
               errorHandling(url, imageView);
                
                return null;
            }
            
            final HttpEntity entity = response.getEntity();
           
            if (entity != null) {
                InputStream inputStream = null;
                FlushedInputStream flushedInputStream = null;
                try {
                    inputStream = entity.getContent(); 
                    flushedInputStream = new FlushedInputStream(inputStream);
                    // This may return null if the data does not decode, and that null is passed to
                    // callers unchanged.
                    return BitmapFactory.decodeStream(flushedInputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();  
                    }
                    if (flushedInputStream != null) {
                        flushedInputStream.close();   
                    }
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
        	errorHandling(url, imageView);
            getRequest.abort();
            LogUtil.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
        	errorHandling(url, imageView);
            getRequest.abort();
            LogUtil.w(LOG_TAG, "Incorrect URL: " + url);
        } catch (Exception e) {
        	errorHandling(url, imageView);
            getRequest.abort();
            LogUtil.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
        } finally {
            if ((client instanceof AndroidHttpClient)) {
                ((AndroidHttpClient) client).close();
            }
        }
        return null;
    }
    
    /**
     * The view update is posted to the handler, so it runs on the thread that built this
     * downloader even when the failure happens on a worker thread.
     */
    private void errorHandling(String url, final ImageView imageView) {
    	LogUtil.println("No Image");
        
        updateImageHandler.post(new Runnable() {

			@Override
			public void run() {
				LogUtil.println("run()");
				if (imageView != null) {
					LogUtil.println("ImageView != null");
					
					Drawable drawable = ContextManager.getInstance().getCurrentContext().getResources().getDrawable(R.drawable.generic);
					imageView.setImageDrawable(drawable);
					imageView.invalidate();
		            imageView.requestLayout();
				}
			}
        	
        });
        
        // The type is read before its entry is removed.
        Type type = getCachedImageType(url);
        LogUtil.println("remove from map");
        imageTypeCache.remove(issue + "|" + new File(url).getName());
        // The failed URL is dropped from both bitmap caches so a retry cannot be served a stale
        // entry.
        sSoftBitmapCache.remove(url);
        synchronized (sHardBitmapCache) {
            sHardBitmapCache.remove(url);
        }
        
        ImageDownloadManager.getInstance().broadcastNoSuchImage(type);
    }
    
	private final Handler updateImageHandler = new Handler();
    
    /**
     * A fake Drawable that will be attached to the imageView while the download is in progress.
     * 
     * <p>Contains a reference to the actual download task, so that a download task can be stopped
     * if a new binding is required, and makes sure that only the last started download process can
     * bind its result, independently of the download finish order.</p>
     */
    public static class DownloadedDrawable extends ColorDrawable {
        /**
         * A weak reference lets the task be collected even while the view still shows this
         * drawable.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference =
                new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
    	LogUtil.println("ImageDownloader.addBitmapToCache()");
    	
        if (bitmap != null) {
            // Null bitmaps are never cached. All access to the hard cache locks on the map itself,
            // because LinkedHashMap is not thread-safe.
            synchronized (sHardBitmapCache) {
            	
            	sHardBitmapCache.put(url, bitmap);
            }
        }
    }

    /**
     * @param url The URL of the image that will be retrieved from the cache.
     * @return The cached bitmap or null if it was not found.
     */
    public Bitmap getBitmapFromCache(String url) {
    	LogUtil.d("ImageDownloader.getBitmapFromCache()", "");
    	
        // First try the hard reference cache
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to first position, so that it is removed last
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }
        
        LogUtil.d("ImageDownloader.getBitmapFromCache()", "No Hard cache");

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(url);
            }
        }

        LogUtil.d("ImageDownloader.getBitmapFromCache()", "No soft cache");
        
        return null;
    }
    
    /**
     * This only drops references. Bitmaps still shown by views stay usable.
     */
    public void clearCache() {
    	sHardBitmapCache.clear();
    	sSoftBitmapCache.clear();
    }
    
    /**
     * This recycles every cached bitmap. Any view still drawing one of them will fail, so callers
     * must first make sure none are displayed.
     */
    public void deepClearCache() {
    	deepClearHardBitmapCache();
    	deepClearSoftBitmapCache();
    }
	
	private synchronized void deepClearHardBitmapCache() {
		if (sHardBitmapCache != null && !sHardBitmapCache.isEmpty() && sHardBitmapCache.size() > 0) {
			Set<String> keyset = sHardBitmapCache.keySet();
			
			// The keys are copied first because get on an access-ordered map reorders entries.
			// Calling it while iterating the key set would throw ConcurrentModificationException.
			ArrayList<String> urls = new ArrayList<String>();
			Iterator<String> itr_keys = keyset.iterator();
	    	
			while (itr_keys.hasNext()) {
	    		String key = itr_keys.next();
	    		
	    		urls.add(key);
	    	}
	    	
	    	itr_keys = urls.iterator();
	    	
	    	while (itr_keys.hasNext()) {
	    		String key = itr_keys.next();
	    		
	    		Bitmap bitmap = sHardBitmapCache.get(key);
	    		if (bitmap != null) {
	    			bitmap.recycle();
	    		}
	    	}
	    	
	    	urls.clear();
	    	
	    	sHardBitmapCache.clear();
		}
	}
	
	private synchronized void deepClearSoftBitmapCache() {
    	if (sSoftBitmapCache != null && !sSoftBitmapCache.isEmpty() && sSoftBitmapCache.size() > 0) {
    		Set<String> keyset = sSoftBitmapCache.keySet();
    		Iterator<String> itr_keys = keyset.iterator();
    		
	    	// ConcurrentHashMap iterators tolerate the concurrent reads done inside this loop.
	    	while (itr_keys.hasNext()) {
	    		String key = itr_keys.next();
	    		
	    		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(key);
				if (bitmapReference != null) {
					final Bitmap bitmap = bitmapReference.get();
					if (bitmap != null) {
						bitmap.recycle();
					} 
					
					bitmapReference.clear();
				}
	    	}

	    	sSoftBitmapCache.clear();
    	}
    }

    // LRU cache in access order
    private final LinkedHashMap<String, Bitmap> sHardBitmapCache =
            new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        private static final long serialVersionUID = 4578618269077293636L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
             
            // The eleventh insertion evicts the least recently used entry into the soft cache
            // instead of discarding it.
            if (size() > HARD_CACHE_CAPACITY) {
                // Entries push-out of hard reference cache are transferred to soft reference cache
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };
    
    private static final int HARD_CACHE_CAPACITY = 10;
    private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

    // Soft cache for bitmaps kicked out of hard cache
    private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * thread that has one.
     */
    private final Handler purgeHandler = new Handler();

    private final Runnable purger = new Runnable() {
        public void run() {
            // The timed purge only drops references and never recycles.
            clearCache();
        }
    };
 
    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    private void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }
    
    public ImageDownloader(String issue) {
    	super();
    	
    	this.issue = issue;
    	// Images for each issue live in their own folder under the external storage directory.
    	this.dirPath = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER + "/" + issue;
    	
    	this.imageTypeCache = new ConcurrentHashMap<String, ImageDownloader.Type>();
    }
    
    public String getIssue() {
    	return this.issue;
    }
    
    /**
     * Returns LARGE when the map has no entry for this issue and file name.
     */
    public synchronized ImageDownloader.Type getCachedImageType(String url) {
    	String imageName = issue + "|" + new File(url).getName();

    	if (imageTypeCache == null) {
    		 LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): this.imageTypeCache == null");
    	}
    	
    	if (imageTypeCache.isEmpty()) {
    		 LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): this.imageTypeCache.isEmpty()");
    	}
    	
    	if (imageTypeCache.size() <= 0) {
    		 LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): this.imageTypeCache.size() <= 0");
    	}
    	
    	if (imageTypeCache != null && !imageTypeCache.isEmpty() && imageTypeCache.size() > 0) {
    		 LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): true");
    		 
    		Set<String> keyset = imageTypeCache.keySet();
    		Iterator<String> itr = keyset.iterator();
    		
    		while (itr.hasNext()) {
    			String key = itr.next();
    			
    			if (imageName.equals(key)) {
    				 LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): true, key = url");
    				 LogUtil.w(LOG_TAG,  "key = " + imageName);
    				 LogUtil.w(LOG_TAG,  "type = " + (ImageDownloader.Type.LARGE == imageTypeCache.get(key) ? "L" : "S") );
    				 
    				return imageTypeCache.get(key);
    			}
    		}
    		
    		LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): left");
    		return ImageDownloader.Type.LARGE;
    	} else {
    		LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): false");
    		
    		 LogUtil.w(LOG_TAG, "ImageDownloader.getCachedImageType(): left");
    		return ImageDownloader.Type.LARGE;
    	}
    }
    
 public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
    
    public Handler getUpdateImageHandler() {
    	return this.updateImageHandler;
    }
    
    public static Bitmap DEFAULT_IMAGE = null;
}
