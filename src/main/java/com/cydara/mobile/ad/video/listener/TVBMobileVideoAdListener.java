package com.cydara.mobile.ad.video.listener;

//callbacks for video ad fetch actions
public interface TVBMobileVideoAdListener {
	//fired when video ad is fetched unsuccessfully
	void onVideoAdFetchFailure();
	
	/**
	 * Ad completion is reported separately for each ad position.
	 */
	void onFinishedPrerollVideoAd();
	
	void onFinishedMidrollVideoAd();
	
	void onFinishedPostrollVideoAd();
	
	void onFinishedVideoAd();
}
