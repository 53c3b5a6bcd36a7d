/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {

	private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

	public static ImaSdkFactory getInstance() {
		return INSTANCE;
	}

	public ImaSdkSettings createImaSdkSettings() {
		return new ImaSdkSettings();
	}

	public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
		return new AdsLoader();
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}
}
