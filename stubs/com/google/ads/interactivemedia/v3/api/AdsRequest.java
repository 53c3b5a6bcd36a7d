/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

	String adTagUrl;
	private AdDisplayContainer adDisplayContainer;
	private ContentProgressProvider contentProgressProvider;

	public void setAdTagUrl(String adTagUrl) {
		this.adTagUrl = adTagUrl;
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
		this.adDisplayContainer = adDisplayContainer;
	}

	public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
		this.contentProgressProvider = contentProgressProvider;
	}
}
