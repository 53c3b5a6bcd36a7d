/*
 * Callbacks for a generic ad fetch: start, success with its site, id and url, or failure with a
 * message.
 */
package com.cydara.mobile.ad.listener;

public interface MobileAdListener {

	void onAdFetchSuccess(String adType, String adSite, String adId, String url);
	void onStartFetchAd(String adType);
	void onAdFetchFailure(String adType, String message);
}
