/*
 * Size strings per ad format and device class, plus overlay dimensions.
 */
package com.cydara.mobile.ad.cons;

public class TVBMobileAdSize {

	public static final String SIZE_BANNER_AD_PHONE = "3x2";
	/**
	 * Phone and tablet values match for banner and splash but differ for video.
	 */
	public static final String SIZE_BANNER_AD_TABLET = "3x2";
	
	public static final String SIZE_SPLASH_AD_PHONE = "5x3";
	public static final String SIZE_SPLASH_AD_TABLET ="5x3";
	
	// For TVBMobileVideoAdAgent to get the adsize.
	public static final String SIZE_VIDEO_AD_PHONE = "480x320";
	public static final String SIZE_VIDEO_AD_TABLET = "1024x768";
	
	/**
	 * Overlay dimensions are plain ints in pixels, unlike the string sizes above.
	 */
	public static final int HEIGHT_OVERLAY_AD = 53;
	public static final int WIDTH_OVERLAY_AD = 318;
}
