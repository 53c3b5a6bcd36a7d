/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {

	public int getTotalAds() {
		return 1;
	}

	public int getAdPosition() {
		return 1;
	}

	public int getPodIndex() {
		return 0;
	}

	public double getMaxDuration() {
		return 0;
	}
}
