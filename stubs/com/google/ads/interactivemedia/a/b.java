/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.a;

import com.google.ads.interactivemedia.api.AdError;
import com.google.ads.interactivemedia.api.AdErrorEvent;
import com.google.ads.interactivemedia.api.AdErrorListener;

import java.util.ArrayList;
import java.util.List;

/** The old SDK's error dispatcher. */
public class b {

	private final List<AdErrorListener> listeners = new ArrayList<AdErrorListener>();

	public b() {
	}

	public void a(AdErrorListener listener) {
		listeners.add(listener);
	}

	public void b(AdErrorListener listener) {
		listeners.remove(listener);
	}

	public void a() {
		listeners.clear();
	}

	public void a(Object source, AdError.AdErrorType type, AdError.AdErrorCode code, String message) {
		for (AdErrorListener listener : new ArrayList<AdErrorListener>(listeners)) {
			listener.onAdError(new AdErrorEvent());
		}
	}
}
