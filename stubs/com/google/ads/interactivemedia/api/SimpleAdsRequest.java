/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.api;

public class SimpleAdsRequest extends AdsRequest<Object> {

	public enum AdType {
		VIDEO
	}

	private String adTagUrl;
	private AdType adType;

	public void setAdTagUrl(String adTagUrl) {
		this.adTagUrl = adTagUrl;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}
}
