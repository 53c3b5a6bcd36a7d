/*
 * Requests video ads for the tvbzone app from a category and roll number, using the base agent's
 * request flow. The constructor fixes the app name. requestVideoAd logs its arguments and
 * continues only when an app name is set. It then builds a custom targeting string, URL-encodes it
 * and passes the resulting tag and ad type to requestVideoAdByAdTagURL. That call records preroll
 * or midroll and starts the IMA load.
 */
package com.cydara.mobile.ad.video;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cydara.mobile.ad.cons.TVBMobileAppName;
import com.cydara.mobile.ad.video.api.player.TVBVideoAdPlayer;

import java.net.URLEncoder;

public class TVBHDTVBZoneMobileVideoAdAgent extends TVBMobileVideoAdAgent {
	/**
	 * Own copy of the constructor's context, which requestVideoAd reads display metrics from.
	 */
	private Context context;
	public TVBHDTVBZoneMobileVideoAdAgent(Context context, TVBVideoAdPlayer videoAdPlayer) {
		super(context, videoAdPlayer);
		this.context=context;
		// getReferralUrl builds the url parameter of the ad tag from this name.
		setAppName(TVBMobileAppName.TVBZONE_APP);
	}
	
	/**
	 * Only forwards to the base setter.
	 */
	@Override
	public void setAppName(String name) {
		super.setAppName(name);
	}
	
	/**
	 * True once the inherited appName field is non-null; requestVideoAd does nothing beyond
	 * logging otherwise.
	 */
	private boolean ensureAppNameSet() {
		boolean appNameSet = appName != null;
		return appNameSet;
	}

	/**
	 * live_tv_channel_id and channelName are only logged; category, roll, device type and ad type
	 * shape the request.
	 */
	public void requestVideoAd(String live_tv_channel_id, String category, 
			int if_which_roll, String ad_type, String channelName, String device_type)
	{
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::programme:::" + live_tv_channel_id);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::episode:::" + category);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::adRollNumber:::" + if_which_roll);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::adType:::" + ad_type);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::channel:::" + channelName);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::deviceType:::" + device_type);
		if (ensureAppNameSet()) {
			DisplayMetrics dis = context.getResources().getDisplayMetrics();
			// Screen size in pixels as width x height, for example 1080x1920.
			String swh = new StringBuilder(String.valueOf(dis.widthPixels)).append("x").append(dis.heightPixels).toString();
			
			// device|manufacturer|model|product|brand|board|screen size
			String deviceName= new StringBuilder(String.valueOf(Build.DEVICE)).append("|").append(Build.MANUFACTURER)
			.append("|").append(Build.MODEL).append("|").append(Build.PRODUCT).append("|").append(Build.BRAND)
			.append("|").append(Build.BOARD).append("|").append(swh).toString();
		
			// For device type tablet, category drama and roll 2 this gives
			// dtype=tablet&adroll=drama－2&adtype=video. The separator between category and roll is
			// a full-width dash, not an ASCII hyphen.
			String videoRequestParam = "dtype="+device_type+"&adroll="+category+"－"+if_which_roll+"&adtype=video";
			android.util.Log.e("TVBHDTVBZoneMobileVideoAdAgent","requestVideoAd(): customParam = " + videoRequestParam);
			
			// Ad unit path appended after the site, for example video/drama/2.
			String location = "video/" + category + "/" + if_which_roll;
			// The whole string is encoded once so that & and = reach the server inside
			// cust_params. URLEncoder.encode without a charset uses the platform default encoding.
			String adTagURL =  this.getAdTagURL(location, URLEncoder.encode(videoRequestParam));
			requestVideoAdByAdTagURL(adTagURL,ad_type);
		}
	}
}
