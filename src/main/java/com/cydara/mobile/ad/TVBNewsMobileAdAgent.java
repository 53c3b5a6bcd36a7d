/*
 * Ad agent for the news app that builds banner and overlay tag URLs from a category and
 * sub-category and runs the overlay on a repeating cycle. Timings come from
 * HtmlUtil.checkOverlayAdApi as a comma-separated list of start delay, repeat interval and display
 * time, in seconds. A scheduled request shows the overlay, a fetch success schedules its hide, and
 * each hide schedules the next request, all on one executor that stopScheduledTasks shuts down.
 */
package com.cydara.mobile.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.cydara.mobile.ad.util.HtmlUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TVBNewsMobileAdAgent extends TVBMobileAdAgent {
    
    /**
     * A single worker thread, so the scheduled show and hide tasks run one at a time, in due
     * order.
     */
    private ScheduledThreadPoolExecutor executor;   
   
    //***************  Constructor  ***************//
    public TVBNewsMobileAdAgent(Context context) {
        super(context);
        setAppName("tvbnews");
        
        this.executor = new ScheduledThreadPoolExecutor(1);
    }
    
    public TVBNewsMobileAdAgent(Context context, Drawable closeButtonDrawable) {
        super(context, closeButtonDrawable);
        setAppName("tvbnews");
        
        this.executor = new ScheduledThreadPoolExecutor(1);
    }
   
    //***************  Ad Method  ***************//
    public void requestBannerAd(String category, String subCategory) {
        
        // category must be non-null, and a null subCategory gives an empty sect1; both are
        // lowercased, so News and Local give zone news and sect1=local.
        String adZone = category.toLowerCase();
        
        String dType = "";
        
        if (isTablet) {
            dType = "tablet";
        } else {
            dType = "phone";
        }        
        
        String key = "sect1=" + (subCategory == null ? "" : subCategory.toLowerCase()) + ";sect2=;channel=;type=;premium=;sz=3x2;" + "dtype=" + dType + ";dmodel=;ord=;";
        String adTagURL = getBannerAdTagURL(adZone, key);
        
        requestBannerAd(adTagURL);
    }
    
    public void requestOverlayAd(String category, String subCategory) {
        
        Log.i("[requestOverlayAd]", "start loading request overlay ad");
        
        String adZone = category.toLowerCase();
        // Unlike the banner key, dtype here is always phone, whatever isTablet is.
        String key = "sect1=" + (subCategory == null ? "" : subCategory.toLowerCase()) + ";sect2=;channel=;type=;premium=;sz=3x2;dtype=phone;dmodel=;ord=;";
        
        String adTagURL = getBannerAdTagURL(adZone, key);
        
        requestOverlayAd(adTagURL);    
    }
    
    @Override
    protected void requestOverlayAd(final String adTagURL) {
        
        // The reply must hold at least two integer fields or parsing throws; with 5,60,30 the
        // first show runs 5 s out and later ones 60 s out, since isFirstTimeOverlay is read now
        // and turns false only once showOverlayAd runs.
        String[] timeRange = HtmlUtil.checkOverlayAdApi("http://api.ads.example/adserv/overlay.php").split(",");
        final int startTime = Integer.parseInt(timeRange[0]);
        final int intervalTime = Integer.parseInt(timeRange[1]);

        executor.schedule(new Runnable() {
            public void run() {
                TVBNewsMobileAdAgent.this.showOverlayAd(adTagURL);
                Log.i("[Overlay Banner]", "trying to load the overlay banner ad");
            }
        }, isFirstTimeOverlay ? startTime : intervalTime, TimeUnit.SECONDS);
    }
    
    @Override
    public void onAdFetchSuccess(String id, String adData, String adType, final String adTagUrl) {
        super.onAdFetchSuccess(id, adData, adType, adTagUrl);
        
        // Read for every ad type, so the reply needs a third integer field even when a banner or
        // splash loads; only an overlay uses it, hiding the overlay that many seconds later.
        String[] timeRange = HtmlUtil.checkOverlayAdApi("http://api.ads.example/adserv/overlay.php").split(",");
        final int estimatedTime = Integer.parseInt(timeRange[2]);
        
        if("overlay".equals(adType))
        {
            executor.schedule(new Runnable() {
                public void run() {
                    TVBNewsMobileAdAgent.this.hideOverlayAd(adTagUrl);
                }
            }, estimatedTime, TimeUnit.SECONDS);
        }
    }
    
    @Override
    public void stopScheduledTasks() {
        // After this the executor refuses new tasks, so a later schedule call throws
        // RejectedExecutionException under its default policy.
        super.stopScheduledTasks();
        // The overlay requests and hides are scheduled on executor, so they stop with it.
        executor.shutdownNow();
    }
    
    @Override
    protected void hideOverlayAd(final String adTagUrl) {
        // The next request is scheduled even when super skipped the hide because the overlay was
        // not VISIBLE, so the cycle keeps running.
        super.hideOverlayAd(adTagUrl);
        
        this.requestOverlayAd(adTagUrl);
    }    
}
