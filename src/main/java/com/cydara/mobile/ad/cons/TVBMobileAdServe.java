/*
 * Holds the ad site names each app targets and the endpoints the ad code calls: a mobile banner
 * proxy, plus the timeslot and overlay APIs.
 */
package com.cydara.mobile.ad.cons;

public class TVBMobileAdServe {

	// For demo usage
	public static final String DEV_AD_SITE_NEWS_APP = "broadcaster.dev.news"; 
	public static final String DEV_AD_SITE_MYTV = "broadcaster.dev.mytv"; 
	
	// Ad sites of the apps
	public static final String AD_SITE_NEWS_APP = "app.news.android.broadcaster";
	/**
	 * AdUtil.getAdSite maps app names to the news, mytv and HD mytv sites here.
	 */
	public static final String AD_SITE_MYTV_APP = "app.mytv.android.broadcaster";
	public static final String AD_SITE_HD_MYTV_APP = "app.mytv.hd.android.broadcaster";
	public static final String AD_SITE_MYTV_HD_APP_DEMO = "app.mytv.hd.demo.broadcaster";
	
	public static final String BASE_URL_BANNER_AD = "http://ad.mo.doubleclick.net/DARTProxy/mobile.handler";
	
	//API url for timeslot and overlay
	public static final String TIME_SLOT_API_URL = "http://api.ads.broadcaster.example/adserv/timeslot.php";
	/**
	 * TIME_SLOT_API_URL is queried by TVBNewsMobileVideoAdAgent.requestVideoAdByFrequency.
	 */
	public static final String OVERLAY_API_URL = "http://api.ads.broadcaster.example/adserv/overlay.php";
}
