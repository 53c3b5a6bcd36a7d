/*
 * Sets up process-wide state when the app process starts, and offers static device and package
 * helpers to other code. onCreate fills static fields, registers the activity lifecycle counter,
 * starts connectivity listening, configures the shared image loader and stores the raw screen
 * resolution, then calls init. The init steps run in a fixed order because initLanguage reads the
 * shared-preference name that initSharedPreferences assigns just before it. When the system
 * reports low memory, the in-memory image caches are emptied and the user sees a toast.
 */
package com.cydara.tvbweekly.zone.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.api.constant.ConfigConstants;
import com.cydara.tvbweekly.zone.download.manager.ImageDownloadManager;
import com.cydara.tvbweekly.zone.download.ZoneImageDownLoader;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.notification.PushNotificationManager;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.manager.IOManager;
import com.cydara.util.manager.LanguageManager;
import com.cydara.util.manager.NetworkConnectivityManager;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;

import com.cydara.tvbweekly.zone.videoplayer.util.Util;

import java.lang.reflect.Method;

public class ZoneApplication extends Application{
	
	public static int videoCount = 0;
	/**
	 * Computed once in onCreate and not recomputed later; getDeviceType asks again on every call
	 * instead.
	 */
	public static boolean isTablet = false;
	    
	/**
	 * Screen width and height in pixels, first and second, filled in onCreate by
	 * getRealResolutionOnOldDevice.
	 */
	public Pair<Integer, Integer> pair;
   
    @Override
    public void onCreate() {
        super.onCreate();
        // Util.getDeviceType reads this context once and keeps the answer.
        Util.context = getApplicationContext();
        isTablet = isTabletDevice(this);
            
        if(!"debug".equals("release")){
        	ConfigConstants.APP_EVN = "prod";
        }
                
        // Action when the application is on background or on foreground
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
               
        // Enable network connectivity manager
        NetworkConnectivityManager.getInstance().startListening(this.getApplicationContext());
        
        // Keeps up to 6 * 1024 * 1024 = 6,291,456 bytes of bitmaps in memory, drops cached files
        // older than 24 * 60 * 60 = 86,400 seconds (one day), names files by the MD5 of their
        // source, and with LIFO serves the most recently queued image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
	        .threadPriority(Thread.NORM_PRIORITY)
	        .memoryCache(new LRULimitedMemoryCache(6 * 1024 * 1024))
	        .denyCacheImageMultipleSizesInMemory() // Prevent caching same Images in memory but different sizes
	        .discCache(new LimitedAgeDiscCache(StorageUtils.getIndividualCacheDirectory(this), new Md5FileNameGenerator(), 24 * 60 * 60))
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .imageDownloader(new BaseImageDownloader(this))
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .build();
        // The shared loader must be initialised here before any other code uses
        // ImageLoader.getInstance() to load or display images.
        ImageLoader.getInstance().init(config);
            
        LogUtil.isDebugMode = false;
                    
        this.pair = getRealResolutionOnOldDevice(this);
                
    	this.init();
    }
    
    private void init(){
    	initPreferences();
    	// Must run before initLanguage, which reads through
    	// SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME.
    	initSharedPreferences();
    	initLanguage();
    	initExternalStorageFolder();
    	initPushNotificationConfig();
    }
    
    /**
     * Returns "wifi" or "cellular" for the active network's type, and an empty string when there
     * is no active network or it is of any other type.
     */
    public static String getNetworkType(Context context){
    	String strNetworkType = "";
    	    	
    	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);         
    	NetworkInfo networkInfo = manager.getActiveNetworkInfo();         
    	if (networkInfo != null)         
    	{             
    		if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)                 
    			strNetworkType = "wifi";         
    		else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)                 
    			strNetworkType = "cellular";         
    		}
    	
    	return strNetworkType;
    }
    
    public static int getVersionCode(Context context) {
        PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return pInfo.versionCode;
    }
    
    public static String getVersionName(Context context) {
        PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // A failed package lookup leaves pInfo null, and null is returned.
        return pInfo != null ? pInfo.versionName : null;
    }
    
    private void initPreferences(){
    	// With readAgain false the XML defaults are applied only on the first run, not on later
    	// starts.
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    	
    	SharedPreferences sharedPrefernce = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = sharedPrefernce.edit();
    	
    	// Each key is written back with its current value, or with the fallback when absent, so
    	// user choices persist and missing keys get filled; a fresh install with no
    	// application_language, for example, stores "0".
    	editor.putString("application_language", sharedPrefernce.getString("application_language", String.valueOf(0)));
    	editor.putBoolean("allow_use_3g", sharedPrefernce.getBoolean("allow_use_3g", false));
    	editor.putBoolean("autoplay", sharedPrefernce.getBoolean("autoplay", true));
    	editor.putString("video_quality", sharedPrefernce.getString("video_quality", "HD"));
    	
    	editor.putString("tvbzone_issue_number", sharedPrefernce.getString("tvbzone_issue_number", ""));
    	editor.putString("celebrity_issue_number", sharedPrefernce.getString("celebrity_issue_number", ""));
    	editor.putString("video_issue_number", sharedPrefernce.getString("video_issue_number", ""));
    	
    	editor.putString("pop_ad_time", sharedPrefernce.getString("pop_ad_time", ""));
    	
    	// Unlike the keys above, this one is overwritten with the same value on every start.
    	editor.putString("test_download_value", "123456");
    	
    	// commit writes synchronously, before onCreate continues.
    	editor.commit();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    }
    
    private void initSharedPreferences(){
    	SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME = "TVB_ZONE";
    }
    
    /**
     * Initialize the application language. 
     */
    private void initLanguage(){
    	// Reads the integer under "LANGUAGE" from the custom file, defaulting to 0 when it was
    	// never stored, and hands it to LanguageManager.
    	int language = SharedPreferenceUtil.getInteger(this.getApplicationContext(), SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "LANGUAGE", 0);
    	LanguageManager.getInstance().setApplicationLanguage(this.getApplicationContext(), language);
    }
    
    
	private void initExternalStorageFolder(){
		// Get default Storage location
		IOManager.EXTERNAL_DIRECTORY = Environment.getExternalStorageDirectory().toString();
		IOManager.DEFAULT_STORAGE_FOLDER = "TVBZone";
	}
    
    private void initPushNotificationConfig(){
    	PushNotificationManager.initPushConfig(this.getApplicationContext(), ConfigConstants.getSenderId(), ConfigConstants.getConnectionString(), ConfigConstants.getHubName());
    	
    	TVBTagManager.pushTag(this, DataLayer.mapOf("event", "funcCall",  "resID", "pushEntry"));
    }
    
    @Override
    public void onLowMemory(){    	
    	super.onLowMemory();
    	
    	// Image downloading manager clear the memory cache
    	ImageDownloadManager.getInstance().deepClearRuntimeCacheData();
    	// The loaders in use (covers and pages, video thumbnails) clear theirs; files are kept
    	ZoneImageDownLoader.getInstance().clearCache();
    	// Clears only the Universal Image Loader's in-memory cache; its disc cache is left in
    	// place.
    	ImageLoader.getInstance().clearMemoryCache();
    	// System.gc only requests a collection; the runtime may ignore it.
    	System.gc();
    	
    	Toast.makeText(this.getApplicationContext(), R.string.low_memory_message, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onTerminate(){
    	super.onTerminate();
    }
    
    public String getDeviceType(){
    	return isTabletDevice(this)? "tablet" : "phone";
    }
    
    public static boolean isTabletDevice(Context activityContext) {
    	
        boolean device_large = false;
        try{
        	// API 13 and up uses the smallest width: 600dp or more counts as a tablet whatever the
        	// orientation.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
        		if(activityContext.getResources().getConfiguration().smallestScreenWidthDp >= 600)
        			device_large = true;
        	}else{
				// Older devices fall back to the physical diagonal: 6.5 inches or more counts as a
				// tablet. getScreenSize returns 0 on failure, which reads as a phone.
				if(getScreenSize(activityContext) >= 6.5)
					device_large = true;
        	}
        }catch(Exception ex){
        	// Any exception while reading the configuration or metrics classifies the device as a
        	// phone.
        	device_large =  false;
        }
    	return device_large;
    }
    
    public static float getScreenSize(Context context){
    	float screenInch = 0;
		try {
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			// Width and height in inches are pixels divided by dots per inch. For example, 480 px
			// at 160 xdpi is 3 in and 800 px at 160 ydpi is 5 in, so the diagonal is sqrt(9 + 25)
			// ≈ 5.83 in.
			float x=dm.widthPixels/dm.xdpi;
			float y=dm.heightPixels/dm.ydpi;
			
			double screenInches=Math.sqrt(Math.pow(x,2)+Math.pow(y,2));
			screenInch = (float) screenInches;
			
		} catch (Throwable e) {
			
			Log.e("CommonUtil", "deviceType:::exception is:::" + e.getMessage());
		}
		
		return screenInch ;
    	
    }
    
    public boolean isPortrait(){	    	
    	 // Reads the current resources configuration, whereas the overload below tests a
    	 // configuration handed in by the caller.
    	 return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
    
    public boolean isPortrait(Configuration configuration){
   	 	return (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    }
    
    /**
     * Get the real resolution includes tablet taskbar/navbar/softkey on old devices
     */
    private static Pair<Integer, Integer> getRealResolutionOnOldDevice(Context ctx){
    	Pair<Integer, Integer> pair = null;
    	
    	try {
    	    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    	    Display display = wm.getDefaultDisplay();
    	    // The raw size methods are looked up by name at run time; if either is absent or fails
    	    // to invoke, the catch below takes over.
    	    Method mGetRawWidth = Display.class.getMethod("getRawWidth");
    	    Method mGetRawHeight = Display.class.getMethod("getRawHeight");
    	    Integer realWidth = (Integer) mGetRawWidth.invoke(display);
    	    Integer realHeight = (Integer) mGetRawHeight.invoke(display);
    	    
    	    pair = new Pair<Integer, Integer>(realWidth, realHeight);
    	} catch (Exception e) {
    		DisplayMetrics disp = ctx.getResources().getDisplayMetrics();
    	    // The fallback reports the DisplayMetrics width and height in pixels instead.
    	    pair = new Pair<Integer, Integer>(disp.widthPixels, disp.heightPixels);
    	}
    	
    	return pair;
    }
    
    /**
	 * Convert dp to pixel
	 */
	public static int dp2px(Context applicationContext, int widthDp) {
		final float scale = applicationContext.getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px, and 10 dp gives 15.5, truncated to 15.
		return (int) (widthDp * scale + 0.5f);
	}
}
