/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.api;

public interface AdErrorListener {
	void onAdError(AdErrorEvent event);
}
