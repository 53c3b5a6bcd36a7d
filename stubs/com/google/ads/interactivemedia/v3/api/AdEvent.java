/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

	public enum AdEventType {
		LOADED, STARTED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, PAUSED, RESUMED, ALL_ADS_COMPLETED
	}

	public interface AdEventListener {
		void onAdEvent(AdEvent adEvent);
	}

	private final AdEventType type;
	private final Ad ad;

	AdEvent(AdEventType type, Ad ad) {
		this.type = type;
		this.ad = ad;
	}

	public AdEventType getType() {
		return type;
	}

	public Ad getAd() {
		return ad;
	}
}
