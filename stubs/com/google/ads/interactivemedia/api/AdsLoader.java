/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Every request is answered with an ad error on the main thread: no ads are served here. */
public class AdsLoader {

	public interface AdsLoadedListener {
		void onAdsLoaded(AdsLoadedEvent event);
	}

	public static class AdsLoadedEvent {

		private final AdsManager manager;

		AdsLoadedEvent(AdsManager manager) {
			this.manager = manager;
		}

		public AdsManager getManager() {
			return manager;
		}
	}

	private final List<AdErrorListener> errorListeners = new ArrayList<AdErrorListener>();
	private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

	public AdsLoader(Context context) {
	}

	public void addAdErrorListener(AdErrorListener listener) {
		errorListeners.add(listener);
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		loadedListeners.add(listener);
	}

	public void requestAds(SimpleAdsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AdErrorListener listener : new ArrayList<AdErrorListener>(errorListeners)) {
					listener.onAdError(new AdErrorEvent());
				}
			}
		});
	}
}
