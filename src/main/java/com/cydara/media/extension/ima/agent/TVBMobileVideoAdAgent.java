/*
 * Wraps the IMA SDK to request and play video ads through a host-supplied VideoAdPlayer, and
 * reports progress to a TVBMobileVideoAdListener. The constructors build the SDK factory, the
 * language settings and an AdsLoader, and register this agent's loaded and error listeners on it.
 * requestVideoAdByAdTagURL makes a display container bound to the player, sends the request and
 * arms isRequest so the listener gets one data response. When ads load, AdsLoadedListener swaps in
 * the new AdsManager, attaches event handlers and calls init; LOADED then starts playback, pause
 * and resume requests move mIsAdPlaying and call the listener, and ALL_ADS_COMPLETED releases the
 * manager. The listener should be set before a request, because the UI container, progress
 * provider and response callbacks are all skipped without it.
 */
package com.cydara.media.extension.ima.agent;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.cydara.media.extension.ima.listener.TVBMobileVideoAdListener;
import com.cydara.mobile.ad.TVBMobileAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TVBMobileVideoAdAgent extends TVBMobileAd {
    
    private static final String PREFS_NAME                   = "TimeslotPrefsFile";
    /**
     * Set true on CONTENT_PAUSE_REQUESTED and RESUMED, false on resume requests, PAUSED, errors
     * and loader setup.
     */
    private boolean mIsAdPlaying;
	private ImaSdkFactory mSdkFactory;
	/**
	 * Replaced by a new loader on every initAdsLoader call and set to null by destroy.
	 */
	private AdsLoader mAdsLoader ;
	private AdDisplayContainer mAdDisplayContainer;
	/**
	 * Holds at most the manager from the latest load; it is destroyed when replaced, when all ads
	 * complete, and in destroy.
	 */
	private AdsManager mAdsManager;
    protected VideoAdPlayer   videoAdPlayer;
    private TVBMobileVideoAdListener videoAdListener;
    
    /**
     * Only ever set to "preroll" or "midroll" by a request; other request types leave the earlier
     * value.
     */
    private String videoAdType;
	
	private String adSite = null;
	
	/**
	 * Passed to ImaSdkSettings.setLanguage when the loader is built, so it must be set before
	 * initAdsLoader runs, as the second constructor does.
	 */
	private String language = "zh-TW";
	/**
	 * True only between a request made with a listener attached and the first loaded or error
	 * response. This makes onVideoAdsDataResponse fire at most once per request.
	 */
	private boolean isRequest = false;
	
    public TVBMobileVideoAdAgent(Context context, final VideoAdPlayer videoAdPlayer) {
        super(context);
        this.videoAdPlayer = videoAdPlayer;
		initAdsLoader();
    }
    
    public TVBMobileVideoAdAgent(Context context, final VideoAdPlayer videoAdPlayer, String language) {
        super(context);
        this.videoAdPlayer = videoAdPlayer;
        this.language = language;
		initAdsLoader();
    }
    
    /**
     * Each call rebuilds the settings and loader through initAdsLoader, so the loader returned is
     * a new one each time with fresh listeners attached.
     */
    public AdsLoader getAdsLoader() {
    	initAdsLoader();
    	return mAdsLoader;
    }
    
    public void setAdSite(String adSite) {
		this.adSite = adSite;
	}

	/**
	 * A new display container is made for each request; the ad UI container is attached only when
	 * a listener is present.
	 */
	protected void playAd() {
		mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
	    mAdDisplayContainer.setPlayer(videoAdPlayer);
	    if (this.getVideoAdListener() != null) {
	    	mAdDisplayContainer.setAdContainer(this.getVideoAdListener().getAdUiContainer());
	    }
	}
	
	/**
	 * Example: on a tablet with adSite "news", adType "preroll" and app name "demo", the result
	 * starts "sz=1024x768&iu=/7299/news/preroll" and carries "&url=app.demo.android.tvb", a
	 * correlator of the current time to the second, then contentId as given and a trailing "&".
	 * Two calls within the same second get the same correlator.
	 */
	protected String getAdTagURL(String adType, String contentId) {
		StringBuffer adTagUrl = new StringBuffer("");
		adTagUrl.append("http://pubads.g.doubleclick.net/gampad/ads?");
		adTagUrl.append("sz=");
		adTagUrl.append(getVideoAdSize());
		adTagUrl.append("&iu=/7299/");
		adTagUrl.append(adSite);
		adTagUrl.append("/");
		adTagUrl.append(adType);
		adTagUrl.append("&ciu_szs=&env=vp&gdfp_req=1&impl=s&output=xml_vast3&unviewed_position_start=1&m_ast=vast");
		adTagUrl.append("&url=");
		adTagUrl.append(getReferralUrl());
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		adTagUrl.append("&correlator=");
		adTagUrl.append(df.format(now));
		adTagUrl.append("&cust_params=");
		adTagUrl.append(contentId);
		adTagUrl.append("&");
		return adTagUrl.toString();
	}
	
	
	/**
	 * Produces the same string as the two-argument overload for the same adType and contentId.
	 */
	protected String getAdTagURL(String adType, String contentId, HashMap<String, String> targets) {
		StringBuffer adTagUrl = new StringBuffer("");
		adTagUrl.append("http://pubads.g.doubleclick.net/gampad/ads?");
		adTagUrl.append("sz=");
		adTagUrl.append(getVideoAdSize());
		adTagUrl.append("&iu=/7299/");
		adTagUrl.append(adSite);
		adTagUrl.append("/");
		adTagUrl.append(adType);
		adTagUrl.append("&ciu_szs=&env=vp&gdfp_req=1&impl=s&output=xml_vast3&unviewed_position_start=1&m_ast=vast");
		adTagUrl.append("&url=");
		adTagUrl.append(getReferralUrl());
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		adTagUrl.append("&correlator=");
		adTagUrl.append(df.format(now));
		adTagUrl.append("&cust_params=");
		adTagUrl.append(contentId);
		adTagUrl.append("&");
		return adTagUrl.toString();
	}
	
	/**
	 * contentUrl is used as the request's ad tag URL; the display container from playAd must exist
	 * before the request is built.
	 */
	public void requestVideoAdByAdTagURL(final String contentUrl, final String adType) {
		playAd();
		System.err.println("VIDEO_AD:::requestVideoAdByAdtagURL:::adTagUrl is:::" + contentUrl);
		System.err.println("VIDEO_AD:::requestVideoAdByAdtagURL:::adType is:::" + adType);
		// Null or other types, such as "postroll", keep whatever type an earlier request stored.
		if (null != adType && (adType.equals("preroll") || adType.equals("midroll"))) {
			this.setVideoAdType(adType);
		}
	    // Create the ads request.
	    AdsRequest request = mSdkFactory.createAdsRequest();
	    request.setAdTagUrl(contentUrl);
	    request.setAdDisplayContainer(mAdDisplayContainer);
	    if(this.getVideoAdListener() != null ) {
	    	request.setContentProgressProvider(this.getVideoAdListener().getContentProgressProvider());
	    }
	    mAdsLoader.requestAds(request);
	    // The flag is armed only with a listener present, so every onVideoAdsDataResponse follows
	    // an onVideoAdsDataSendingRequest.
	    if (getVideoAdListener() != null) {
	    	isRequest = true;
	    	this.getVideoAdListener().onVideoAdsDataSendingRequest();
	    }
	}
	
	/**
	 * Builds the factory, settings and loader, then attaches new error and loaded listeners;
	 * requestVideoAdByAdTagURL relies on mSdkFactory and mAdsLoader set here.
	 */
	private void initAdsLoader() {
		mIsAdPlaying = false;
	    // Create an AdsLoader.
	    mSdkFactory = ImaSdkFactory.getInstance();
	    ImaSdkSettings mSdkSettings = mSdkFactory.createImaSdkSettings();
	    mSdkSettings.setLanguage(language);
	    mAdsLoader = mSdkFactory.createAdsLoader(this.getContext(), mSdkSettings);
	    // On the first call the listener field is null, so nothing is removed; later calls detach
	    // the stored listener from the newly created loader before making a new one.
	    if ( mAdsLoader != null && adErrorListener != null ) {
	    	
	    	mAdsLoader.removeAdErrorListener(adErrorListener);
	    	adErrorListener = null;
	    }
	    // Add listeners for when ads are loaded and for errors.
	    adErrorListener = new AdErrorEvent.AdErrorListener() {
			
			@Override
			public void onAdError(AdErrorEvent message) {
				// A loader error during an armed request reports a failed data response once, then
				// takes the same content-resume path as a playback error.
				if (null != getVideoAdListener() && isRequest) {
			    	isRequest = false;
			    	getVideoAdListener().onVideoAdsDataResponse(false);
			    }
				log("AdsLoader Ad Error: " + message.getError().getMessage());
            	resumeContent();
			}
		};
	    mAdsLoader.addAdErrorListener(adErrorListener);
	    
	    if ( mAdsLoader != null && adsLoadedListener != null ) {
	    	
	    	mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
	    	adsLoadedListener = null;
	    }
	    adsLoadedListener = new AdsLoadedListener();
	    mAdsLoader.addAdsLoadedListener(adsLoadedListener);
	}
	
	
	
	/**
	 * Returns null when there is no app name; with app name "demo" it returns
	 * "app.demo.android.tvb".
	 */
	private String getReferralUrl() {
		String referralUrl = null;
		if (getAppName() != null ) {
			
			referralUrl = "app." + getAppName() + ".android.tvb";
		}
		return referralUrl;
	}
	
	private String getVideoAdSize() {
		// isTablet comes from the base class and picks the requested slot size.
		return this.isTablet ? "1024x768" : "480x320";
	}
	
	private AdErrorEvent.AdErrorListener adErrorListener;
	private AdsLoadedListener adsLoadedListener;
	
    public void setVideoAdListener(TVBMobileVideoAdListener videoAdListener) {
    	this.videoAdListener = videoAdListener;
    }
    
    protected TVBMobileVideoAdListener getVideoAdListener() {
    	return this.videoAdListener;
    }

	protected String getVideoAdType() {
		return videoAdType;
	}

	protected void setVideoAdType(String videoAdType) {
		this.videoAdType = videoAdType;
	}

	
	/**
	 * The SDK's request to pause content is reported to the listener as a successful ad fetch.
	 */
	private void pauseContent() {
		if (this.getVideoAdListener() != null) {
			this.getVideoAdListener().onVideoAdFetchSuccess();
		}
		mIsAdPlaying = true;
	}
	
	/**
	 * Reached on errors and also on CONTENT_RESUME_REQUESTED after normal playback, so
	 * onVideoAdFetchFailure marks returning to content in both cases.
	 */
	private void resumeContent() {
		if (this.getVideoAdListener() != null) {
			this.getVideoAdListener().onVideoAdFetchFailure();
		}
    	mIsAdPlaying = false;
    }
    
    private void log(String message) {
        System.err.println(message);
    }
    
    /**
     * Handles each successful load: keeps one manager, reports the data response, wires playback
     * events and starts the manager's initialisation.
     */
    private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            log("Ad onAdsManagerLoaded: ");
            // A manager from an earlier request is destroyed, not left with its listeners.
            if (mAdsManager != null)
                mAdsManager.destroy();
            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            
            // Paired with the error listener in initAdsLoader: whichever fires first clears
            // isRequest, so only one response reaches the listener.
            if (null != getVideoAdListener() && isRequest) {
		    	isRequest = false;
		    	getVideoAdListener().onVideoAdsDataResponse(true);
		    }
            
            // Attach event and error event listeners.
            mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                	log("Ad Error: " + adErrorEvent.getError().getMessage());
                	if(null != getVideoAdListener()) {
                		// Playback errors report a failed event response with all pod figures set
                		// to zero.
                		getVideoAdListener().onVideoAdsEventResponse(false, 0, 0, 0, 0);
                	}
                	resumeContent();
                }
            });

            mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    log("Event: " + adEvent.getType());
                    switch (adEvent.getType()) {
                        case LOADED:
                        	if (mAdsManager != null) {
                        		// Playback starts only once the manager reports the ad loaded, not
                        		// right after init.
                        		mAdsManager.start();
                        		
                        	}
                            break;
                            
                        case STARTED:
                        	// Without pod data there are no figures to report, so the listener
                        	// gets a failed event response with zeros.
                        	if (adEvent.getAd() == null || adEvent.getAd().getAdPodInfo() == null) {
                        		if(null != getVideoAdListener()) {
                            		getVideoAdListener().onVideoAdsEventResponse(false, 0, 0, 0, 0);
                            	}
                        		break;
                        	}
                        	// Example: for the second ad of a three-ad break, totalAds is 3 and
                        	// adPosition is 2; podIndex tells which break in the content it
                        	// belongs to.
                        	int maxAdnum = adEvent.getAd().getAdPodInfo().getTotalAds();
                        	int adIndex = adEvent.getAd().getAdPodInfo().getAdPosition();
                        	int timeslotIndex = adEvent.getAd().getAdPodInfo().getPodIndex();
                        	double maxDuration = adEvent.getAd().getAdPodInfo().getMaxDuration();
                        	log("totalAds: " + maxAdnum);
                        	log("adPosition: " + adIndex);
                        	log("podIndex: " + timeslotIndex);
                        	log("maxDuration: " + maxDuration);
                        	if(null != getVideoAdListener()) {
                        		getVideoAdListener().onVideoAdsEventResponse(true, maxAdnum, adIndex, timeslotIndex, maxDuration);
                        	}
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                        	
                            pauseContent();
                            break;
                        case CONTENT_RESUME_REQUESTED:
                        
                        	resumeContent();
                            break;
                        case PAUSED:
                        	mIsAdPlaying = false;
                        	break;
                        case RESUMED:
                        	mIsAdPlaying = true;
                        	break;
                        case ALL_ADS_COMPLETED:
                        	
                        	if (null != getVideoAdListener()) {
                        		getVideoAdListener().onFinishedVideoAd();
                        	}
                        	
                        	// After completion the manager is dropped, so a later destroy call
                        	// only clears the loader.
                        	if (mAdsManager != null) {
                        		mAdsManager.destroy();
                        		mAdsManager = null;
                        	}
                        	break;
                        default: 
                            break;
                    }
                }
            });
            // Both listeners are attached before init so events that follow it, such as LOADED,
            // are not missed.
            mAdsManager.init();
        }
        
    }
    
    /**
     * Releases the manager and detaches both loader listeners; since mAdsLoader ends null, a new
     * request needs getAdsLoader first to rebuild it.
     */
    public void destroy() {
    	if (null != mAdsManager) {
    		mAdsManager.destroy();
    		mAdsManager = null;
    	}
    	
    	if (null != mAdsLoader) {
    		if( null != adErrorListener) {
    			mAdsLoader.removeAdErrorListener(adErrorListener);
    			adErrorListener = null;
    		}
    		
    		if( null != adsLoadedListener) {
    			mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
    			adsLoadedListener = null;
    		}
    		mAdsLoader = null;
    	}
    	
    }
    
}
