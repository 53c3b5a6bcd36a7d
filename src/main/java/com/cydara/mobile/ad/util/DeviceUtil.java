/*
 * Reads display metrics, build fields and the secure Android ID to describe the device.
 */
package com.cydara.mobile.ad.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

public class DeviceUtil {

	/**
	 * Returns the screen diagonal in whole inches, or 0 if the metrics can't be read.
	 */
	public static int getScreenSize(Context context)
	{
		int screenSize = 0;
		
		try{
		
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			float x = dm.widthPixels / dm.xdpi;
			float y = dm.heightPixels / dm.ydpi;
			// Each side in inches is pixels over dpi, and the diagonal follows from Pythagoras,
			// truncated. For example, 1080/420≈2.57 and 1920/420≈4.57 give √(6.6+20.9)≈5.24, so 5
			// is returned.
			screenSize = (int)Math.sqrt(Math.pow(x,2) + Math.pow(y,2));
		}
		catch(Throwable e)
		{
			Log.d(DeviceUtil.class.getSimpleName(),"Failed to compute screen size",e);
		}
		
		return screenSize;
	}
	
	public static int getScreenHeight(Context context)
	{
		int screenHeight = 0;
		
		try{
		
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			float y = dm.heightPixels / dm.ydpi;
			
			// The root of y squared is just y, so this is the height in whole inches, truncated.
			// For example, 1920/420≈4.57 gives 4, and the result is 0 on failure.
			screenHeight = (int)Math.sqrt(Math.pow(y,2));
		}
		catch(Throwable e)
		{
			Log.d(DeviceUtil.class.getSimpleName(),"Failed to compute screen size",e);
		}
		
		return screenHeight;
	}
	
	public static int getScreenHeightPixel(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		return dm.heightPixels;
	}
	
	public static int getSplashHeightPixel(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The cast applies to ydpi before the multiply, so fractional dpi is dropped: 420.5 dpi
		// gives 420*480 = 201600.
		return (int)dm.ydpi * 480;
	}
	
	public static String getDeviceModel()
	{
		// Joins brand and model with an underscore and turns every space into one, so brand A with
		// model "X 2" gives A_X_2.
		return new StringBuilder(String.valueOf(Build.BRAND)).append("_").append(Build.MODEL).toString().replace(" ", "_");
	}
	
	public static String getAndroidId(Context context)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}
}
