/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A request with an ad tag loads an AdsManager; an empty tag is answered with an AdErrorEvent.
 * Nothing is fetched.
 */
public class AdsLoader {

	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
	}

	private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

	AdsLoader() {
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		errorListeners.add(listener);
	}

	public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		errorListeners.remove(listener);
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		loadedListeners.add(listener);
	}

	public void removeAdsLoadedListener(AdsLoadedListener listener) {
		loadedListeners.remove(listener);
	}

	public void requestAds(final AdsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (request.adTagUrl == null || request.adTagUrl.length() == 0) {
					AdErrorEvent event = new AdErrorEvent(new AdError("No ad tag URL"));
					for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
						listener.onAdError(event);
					}
					return;
				}
				AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager());
				for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(loadedListeners)) {
					listener.onAdsManagerLoaded(event);
				}
			}
		});
	}
}
