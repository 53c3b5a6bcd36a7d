/*
 * Builds tracking tags for page views and video playback from a category, sub-category and title,
 * and sends them through NielsenTrackingManager and, in some calls, ComScoreTrackingManager.
 * Callers pick the services with a bit mask of usingNielsen and usingComScore, and the short
 * overloads pass both. A video session runs doVideoTrackingStart, then any number of
 * doVideoTrackingPause and doVideoTrackingResume pairs, then doVideoTrackingEnd. During playback a
 * one-thread scheduled executor counts seconds in duration and reports progress to Nielsen every
 * ten seconds, using the Cg and Tl tags that the start call stored.
 */
package com.cydara.mobile.tracking;

import android.content.Context;
import android.util.Log;

import com.cydara.mobile.tracking.manager.ComScoreTrackingManager;
import com.cydara.mobile.tracking.manager.NielsenTrackingManager;
import com.cydara.mobile.ad.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TVBMobileTrackingAgent
{
    public static String isTesting = "";
    protected Context context;
    protected String appName;
    protected boolean isTablet;
    
    /**
     * Bit flags combined with | into the trackingUsing mask; 0x01 | 0x02 gives 3, which selects
     * both services.
     */
    public static final byte usingNielsen = 0x01; 	// binary 01
    public static final byte usingComScore = 0x02; 	// binary 10
    
    /**
     * Recreated whenever it is null or shut down, because a shut-down executor cannot accept new
     * tasks.
     */
    protected ScheduledThreadPoolExecutor exec;
    /**
     * Seconds of playback, counted on the executor thread and read on the caller thread, hence
     * volatile; it is kept across a pause so that resume continues the count.
     */
    protected volatile int duration;
    /**
     * Set by doVideoTrackingStart and read again by the ten-second reports and the end call.
     */
    protected String nielsenVideoTrackingCg;
    protected String nielsenVideoTrackingTl;
    /**
     * Keeps setVideoTrackingExecutor from scheduling the two periodic tasks twice on one executor;
     * it is cleared whenever the executor is shut down.
     */
    protected boolean isThreadPoolRunning = false;
    protected boolean isUsingNielsen = true;
    /**
     * Set only by a Nielsen video start and cleared by doVideoTrackingEnd; resume checks this flag
     * instead of isUsingNielsen.
     */
    protected boolean nielsenVideoTrackingStarted = false;
    protected boolean isUsingComScore = true;
    
    /**
     * isTablet is true only when Double.compare returns 1, that is when the screen size is
     * strictly above 6.5; a size of exactly 6.5 counts as a phone.
     */
    public TVBMobileTrackingAgent(Context context, String appName)
    {
        this.context = context;
        this.appName = appName;
        
        // initialize tablet or mobile
    	isTablet = Double.compare(DeviceUtil.getScreenSize(context), 6.5) >= 1;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    public String getAppName()
    {
        return appName;
    }
    
    public void setAppName(String appName)
    {
        this.appName = appName;
        
    }
    
    /**
     * Schedules a per-second counter and a ten-second Nielsen "dav1" report on exec, so the caller
     * must create exec first.
     */
    private void setVideoTrackingExecutor()
    {
    	if (!isThreadPoolRunning)
    	{
    		isThreadPoolRunning = true;
    		exec.scheduleAtFixedRate(new Runnable() 
    		{
    			@Override
    			public void run() 
    			{	
    				duration++;
    			}
    		}, 1, 1, TimeUnit.SECONDS);
    		
    		// Aligns the first report with the next multiple of ten counted seconds: after a
    		// resume at duration 23 the delay is 7, and at 0 or 30 it is a full 10.
    		int delay = 10 - (duration % 10);
    		
    		// Track video status every 10 seconds
    		exec.scheduleAtFixedRate(new Runnable() 
    		{
    			@Override
    			public void run() 
    			{	
    				NielsenTrackingManager.videoTracking(context, nielsenVideoTrackingCg, "dav1", nielsenVideoTrackingTl, duration);
    			}
    		}, delay, 10, TimeUnit.SECONDS);
    	}
    }
    
    public void doPageTracking(String category, String subCategory, String title)
    {
    	doPageTracking(category, subCategory, title, (usingNielsen | usingComScore));
    }

    public void doPageTracking(String category, String subCategory, String title, int trackingUsing)
    {
    	// convert category, subCategory, title to lowercase
    	category = category.toLowerCase();
    	subCategory = subCategory.toLowerCase();
        title = title.toLowerCase();
        
    	// nielsen tracking
        isUsingNielsen = (trackingUsing & usingNielsen) == 1;
    	// Only the Nielsen bit is tested here; this method makes no comScore call.
    	if (isUsingNielsen)
    	{
	    	String nielsenTrackingCg = "android" + (isTablet ? "tablet-" : "phone-") + this.appName;
	        // Empty parts are dropped together with their underscore: category "News", an empty
	        // subCategory and title "Top" give "news_top".
	        String eventName = category + (((subCategory == null) || (subCategory.length() == 0)) ? "" : "_" + subCategory) +
	        								(((title == null) || (title.length() == 0)) ? "" : "_" + title);
	        // If encoding fails, eventId stays empty and the Tl tag ends with a bare underscore.
	        String eventId = "";
	        
	        try
	        {
	            // Nielsen | encode event name
	            eventId = URLEncoder.encode(eventName, "UTF-8");
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            Log.d(TVBMobileTrackingAgent.class.getSimpleName(), "Failed to support named encoding", e);
	        }
	        
	        // With appName "x" on a phone, "news_top" gives "app_androidphone-x_news_top".
	        String nielsenTrackingTl = "app_android" + (isTablet ? "tablet-" : "phone-") +
					                    this.appName + "_" + eventId;
	        
	        NielsenTrackingManager.pageTracking(context, nielsenTrackingCg, nielsenTrackingTl);
    	}
    }
    
    public void doPageTrackingWithExtraValue(String category, String subCategory, String title, String extraValue)
    {
    	doPageTrackingWithExtraValue(category, subCategory, title, (usingNielsen | usingComScore), extraValue);
    }
    
    public void doPageTrackingWithExtraValue(String category, String subCategory, String title, int trackingUsing, String extraValue)
    {
    	// convert category, subCategory, title to lowercase
    	category = category.toLowerCase();
    	subCategory = subCategory.toLowerCase();
        title = title.toLowerCase();
        
        // nielsen tracking
        isUsingNielsen = (trackingUsing & usingNielsen) == 1;
        if (isUsingNielsen)
        {
        	// A non-null extraValue is added to the Cg tag, so "v" gives "androidphone-x-v"; an
        	// empty extraValue still adds a lone hyphen.
        	String nielsenTrackingCg = "android" + (isTablet ? "tablet-" : "phone-") + this.appName + (extraValue != null? "-" + extraValue : "");
        	String eventName = category + (((subCategory == null) || (subCategory.length() == 0)) ? "" : "_" + subCategory) + 
        										(((title == null) || (title.length() == 0)) ? "" : "_" + title);
        	String eventId = "";
        	
        	try
        	{
        		// Nielsen | encode event name
        		eventId = URLEncoder.encode(eventName, "UTF-8");
        	}
        	catch (UnsupportedEncodingException e)
        	{
        		Log.d(TVBMobileTrackingAgent.class.getSimpleName(), "Failed to support named encoding", e);
        	}
        	
	        String nielsenTrackingTl = "app_android" + (isTablet ? "tablet-" : "phone-") +
				                    this.appName + "_" + eventId;
        	
        	NielsenTrackingManager.pageTracking(context, nielsenTrackingCg, nielsenTrackingTl);
        }
        
        // comScore tracking - fired only once
        isUsingComScore = (trackingUsing & usingComScore) == 2;
        // The comScore bit is 2, so the mask test compares with 2; the page call is skipped once
        // the manager reports that it has already fired.
        if (isUsingComScore)
        {
        	if (!ComScoreTrackingManager.isComScorePageTrackingFired())
        	{
        		ComScoreTrackingManager.pageTracking(context);
        	}
        }
    }
    
    public void doPageTrackingWithExtraTag(String category, String subCategory, String title, String extraTag)
    {
    	doPageTrackingWithExtraTag(category, subCategory, title, (TVBMobileTrackingAgent.usingNielsen | TVBMobileTrackingAgent.usingComScore), extraTag);
    }
    
    public void doPageTrackingWithExtraTag(String category, String subCategory, String title, int trackingUsing, String extraTag)
    {
    	// convert category, subCategory, title to lowercase
    	category = category.toLowerCase();
    	subCategory = subCategory.toLowerCase();
        title = title.toLowerCase();
        
        isUsingNielsen = (trackingUsing & usingNielsen) == 1;
    	if (isUsingNielsen)
    	{
	        // Nielsen
	        String nielsenTrackingCg = "android" + (isTablet ? "tablet-" : "phone-") + this.appName;
	        // Unlike the other page calls, extraTag goes into the event name, so "news", "", "top"
	        // and "hd" give "news_top_hd", which ends up in the Tl tag.
	        String eventName = category + (((subCategory == null) || (subCategory.length() == 0)) ? "" : "_" + subCategory) + 
	        		(((title == null) || (title.length() == 0)) ? "" : "_" + title) +       
	        		(((extraTag == null) || (extraTag.length() == 0)) ? "" : "_" + extraTag); // adding extra tag string
	        String eventId = "";
	        
	        try
	        {
	            // Nielsen | encode event name
	            eventId = URLEncoder.encode(eventName, "UTF-8");
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            Log.d(TVBMobileTrackingAgent.class.getSimpleName(), "Failed to support named encoding", e);
	        }
	        
	        String nielsenTrackingTl = "app_android" + (isTablet ? "tablet-" : "phone-") +
					                    this.appName + "_" + eventId;
	        
	        NielsenTrackingManager.pageTracking(context, nielsenTrackingCg, nielsenTrackingTl);
    	}
    }
    
    public void doVideoTrackingStart(String category, String subCategory, String title) 
    {
    	// Passes an empty extraTag, which adds nothing to the Nielsen Cg tag.
    	doVideoTrackingStart(category, subCategory, title, "", (TVBMobileTrackingAgent.usingNielsen | TVBMobileTrackingAgent.usingComScore));
    }
    
    public void doVideoTrackingStart(String category, String subCategory, String title, String extraTag)
    {
    	doVideoTrackingStart(category, subCategory, title, extraTag, (TVBMobileTrackingAgent.usingNielsen | TVBMobileTrackingAgent.usingComScore));
    }
    
    public void doVideoTrackingStart(String category, String subCategory, String title, String extraTag, int trackingUsing) 
    {
    	String suffix = "";
    	
    	category = category.toLowerCase();
        Log.e("ERROR", category + "%");
        subCategory = subCategory.toLowerCase();
        Log.e("ERROR", subCategory + "%");
        Log.e("ERROR", "title before lower:" + title + "%");
        title = title.toLowerCase();
        Log.e("ERROR", title + "%");
        Log.e("ERROR", "extraTag before lower:" + extraTag + "%");
        extraTag = extraTag.toLowerCase();
        Log.e("ERROR", extraTag + "%");
       
        if (subCategory == null) { subCategory = ""; }
        
        // encode title to UTF-8
        try
        {
        	// The title is URL-encoded before both services' tags are built, so each service gets
        	// the encoded form; if encoding fails it becomes empty.
        	title = (title == null ? "" : title);
        	title = URLEncoder.encode(title, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.d(TVBMobileTrackingAgent.class.getSimpleName(), "Failed to support named encoding", e);
            title = "";
        }
        
        // prepare and track optional value (Nielsen) 
        isUsingNielsen = (trackingUsing & usingNielsen) == 1;
        if (isUsingNielsen)
        {
	        // This Cg tag joins its parts with no separators: a phone, appName "x", category
	        // "drama", an empty subCategory and an empty extraTag give "androidphonexdrama".
	        nielsenVideoTrackingCg = "android" + (isTablet ? "tablet" : "phone") + this.appName + category + subCategory + extraTag;
	        
	        // The Tl tag uses slashes and skips an empty subCategory, for example
	        // "androidphone-x/drama/ep1".
	        suffix = "android" + (isTablet ? "tablet-" : "phone-") + this.appName + "/" + category + 
	        					(subCategory.equalsIgnoreCase("") ? "" : "/" + subCategory) + "/" + title;
	        nielsenVideoTrackingTl = suffix;
	        
	        // Track a video launch
	        NielsenTrackingManager.videoTracking(context, nielsenVideoTrackingCg, "dav0", nielsenVideoTrackingTl, 0);
	        
	        // The flag and the zeroed count are set before scheduling, because both periodic tasks
	        // read duration.
	        nielsenVideoTrackingStarted = true;
			duration = 0;
			// A running executor is reused, so a second start during playback keeps the existing
			// tasks, which then read the new tags and the reset count.
			if (exec == null || exec.isShutdown())
			{
				exec = new ScheduledThreadPoolExecutor(1);
			}
			setVideoTrackingExecutor();
        }
        
        // prepare and track optional value (comScore) 
        isUsingComScore = (trackingUsing & usingComScore) == 2;
        if (isUsingComScore)
        {
        	String prefix = "android" + (isTablet ? "tablet_" : "phone_") + this.appName;
        	String type = "03";
        	
        	// A pipe-separated comScore label with the fixed type "03":
        	// "androidphone_x|drama|03|ep1" without a subCategory,
        	// "androidphone_x|drama|03|sub|ep1" with one.
        	suffix = prefix + "|" + category + "|" + type + "|" + (subCategory.equalsIgnoreCase("") ? "" : subCategory+"|") + title;
        	ComScoreTrackingManager.videoTracking(context, prefix, category, type, suffix);
        }
    }

    /**
     * shutdownNow cancels both periodic tasks but keeps duration and the stored tags, so resume
     * continues the same session.
     */
    public void doVideoTrackingPause()
    {
    	if (exec != null)
    	{
	    	exec.shutdownNow();
	    	isThreadPoolRunning = false;
    	}
    }
    
    public void doVideoTrackingResume()
    {
    	// Follows the video start, not the most recent tracking call, which may be a page call.
    	if (nielsenVideoTrackingStarted)
    	{
    		if (exec == null || exec.isShutdown())
    		{
    			exec = new ScheduledThreadPoolExecutor(1);
    		}
    		setVideoTrackingExecutor();
    	}
    }
    
    public void doVideoTrackingEnd()
    {
    	// A page call since the video start may have changed isUsingNielsen.
    	if (isUsingNielsen || nielsenVideoTrackingStarted)
    	{
    		// Sends the "dav2" end event with the final second count, then clears the flag, so a
    		// repeated end call sends nothing more.
    		if (nielsenVideoTrackingStarted)
    		{
    			NielsenTrackingManager.videoTracking(context, nielsenVideoTrackingCg, "dav2", nielsenVideoTrackingTl, duration);
    			nielsenVideoTrackingStarted = false;
    		}
    		
	    	if (exec != null)
	    	{
		    	exec.shutdownNow();
		    	isThreadPoolRunning = false;
	    	}
	    	
	    	duration = 0;
    	}
    }
    
    public static void main(String[] args) {
		System.out.println("TESTING");
	}
}
