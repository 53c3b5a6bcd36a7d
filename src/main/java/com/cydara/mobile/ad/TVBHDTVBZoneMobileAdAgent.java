/*
 * Sets up an ad agent under the app name "tvbzonehd" and turns a title and programme name into a
 * banner ad request whose parameters carry the programme and the device class.
 */
package com.cydara.mobile.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TVBHDTVBZoneMobileAdAgent extends TVBMobileAdAgent {

	public TVBHDTVBZoneMobileAdAgent(Context context) {
		super(context);
		setAppName("tvbzonehd");
	}
	
	public TVBHDTVBZoneMobileAdAgent(Context context, Drawable background) {
		super(context, background);
		setAppName("tvbzonehd");
	}
	
	public void requestBannerAd(String title, String programmeName) {
		
		// A null title throws NullPointerException here, while a null programmeName just leaves
		// sect1 empty.
		title = title.toLowerCase();

		String type = "tablet";

		if(!isTablet)
			type = "phone";
		
		// For programme "News" on a phone this gives
		// "sect1=news;sect2=;channel=;type=;premium=;sz=3x2;dtype=phone;dmodel=;ord=;".
		String params = "sect1=" +  (programmeName == null ? "" : programmeName.toLowerCase()) +
						";sect2=;channel=;type=;premium=;sz=3x2;dtype="+type+";dmodel=;ord=;";
		
		String url = getBannerAdTagURL(title, params);

		this.requestBannerAd(url);
	}
	
	@Override
	public void onAdFetchSuccess(String adTag, String adUnit, String adType, String previousUrl) {
		super.onAdFetchSuccess(adTag, adUnit, adType, previousUrl);
	}
}
