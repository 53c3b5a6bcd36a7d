/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * init() reports LOADED; start() runs one empty ad: CONTENT_PAUSE_REQUESTED, STARTED (pod 1 of 1),
 * CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED. Events arrive on the main thread, in order.
 */
public class AdsManager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();
	private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private boolean destroyed;

	AdsManager() {
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		errorListeners.add(listener);
	}

	public void addAdEventListener(AdEvent.AdEventListener listener) {
		eventListeners.add(listener);
	}

	public void init() {
		fire(AdEvent.AdEventType.LOADED, null);
	}

	public void start() {
		Ad ad = new Ad();
		fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, ad);
		fire(AdEvent.AdEventType.STARTED, ad);
		fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, ad);
		fire(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
	}

	public void destroy() {
		destroyed = true;
	}

	private void fire(final AdEvent.AdEventType type, final Ad ad) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners)) {
					listener.onAdEvent(new AdEvent(type, ad));
				}
			}
		});
	}
}
