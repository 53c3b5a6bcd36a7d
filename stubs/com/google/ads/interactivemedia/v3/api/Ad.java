/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

public class Ad {

	private final AdPodInfo adPodInfo = new AdPodInfo();

	public AdPodInfo getAdPodInfo() {
		return adPodInfo;
	}
}
