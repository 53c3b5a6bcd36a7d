/*
 * Holds the app name, version and device class shared by ad agents, and classifies the device
 * once, at construction, from its screen size.
 */
package com.cydara.mobile.ad;

import android.content.Context;
import android.util.Log;

import com.cydara.mobile.ad.util.DeviceUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TVBMobileAd
{
	protected String appName;
	private String appVersion;
	/**
	 * Static, so all instances share whichever context was passed to the most recent constructor.
	 */
	private static Context context;
	protected boolean isTablet;
	
	public TVBMobileAd(Context context) {
		
		// The context must be stored first, because the screen-size check reads it back through
		// the static getter.
		setContext(context);
		
		// devices with a screen larger than 6.5 inches count as tablets
		isTablet = DeviceUtil
				.getScreenSize(this.getContext()) > 6.5;
	}
	protected String getAppName() {
		return appName;
	}

	protected void setAppName(String appName) {
		this.appName = appName;
	}

	protected String getAppVersion() {
		return appVersion;
	}

	protected void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	protected static Context getContext() {
		return context;
	}

	protected static void setContext(Context context) {
		TVBMobileAd.context = context;
	}
	
	protected String getDeviceType() {
		
		// Gives the same values that requestBannerAd sends as dtype.
		return isTablet ? "tablet" : "phone";
	}
	
	public void stopScheduledTasks(){
		Log.i("[Overlay Banner]","stoping scheduled tasks...");
		ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(1);
		e.shutdownNow();
	}
}
