/*
 * Ad type names; requestVideoAdByAdTagURL records only the preroll and midroll values as the video
 * type.
 */
package com.cydara.mobile.ad.cons;

public class TVBMobileAdType {
	
	public static final String SPLASH_AD = "splash";
	public static final String BANNER_AD = "banner";
	public static final String VIDEO_AD_MIDROLL = "midroll";
	public static final String VIDEO_AD_PREROLL = "preroll";
	public static final String OVERLAY_BANNER_AD = "overlay";
}
