/*
 * Argument-free success and failure callbacks, one pair each for splash, banner and overlay ads.
 */
package com.cydara.mobile.ad.listener;

public interface TVBMobileAdListener {
	
	public void onSplashAdFetchFailure();
	public void onBannerAdFetchFailure();
	public void onOverlayAdFetchFailure();
	public void onSplashAdFetchSuccess();
	public void onBannerAdFetchSuccess();
	public void onOverlayAdFetchSuccess();
	
}
