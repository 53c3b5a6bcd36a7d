/*
 * Requests and plays in-stream video ads through the IMA SDK on a player supplied by the caller. A
 * request builds a DoubleClick ad tag from the ad site, device class size, an app-based referral,
 * a time correlator and custom params, then hands it to one shared AdsLoader. On load, the
 * loader's manager is kept and played at once; on error, the listener is told. Ad events pause and
 * resume content only for midroll, but report completion for both rolls. A playback counter in
 * shared preferences lets subclasses space ads out.
 */
package com.cydara.mobile.ad.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.interactivemedia.api.AdErrorEvent;
import com.google.ads.interactivemedia.api.AdErrorListener;
import com.google.ads.interactivemedia.api.AdsLoader;
import com.google.ads.interactivemedia.api.AdsManager;
import com.google.ads.interactivemedia.api.SimpleAdsRequest;
import com.google.ads.interactivemedia.api.VideoAdsManager;
import com.cydara.mobile.ad.TVBMobileAd;
import com.cydara.mobile.ad.cons.TVBMobileAdSize;
import com.cydara.mobile.ad.cons.TVBMobileAdType;
import com.cydara.mobile.ad.video.api.player.TVBVideoAdPlayer;
import com.cydara.mobile.ad.video.listener.TVBMobileVideoAdListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TVBMobileVideoAdAgent extends TVBMobileAd implements AdErrorListener, AdsLoader.AdsLoadedListener, AdsManager.AdEventListener 
{
	
	/**
	 * Preferences file that holds the "playback" counter used by savePlaybackNumber and
	 * getPlaybackNumber.
	 */
	private static final String PREFS_NAME = "TimeslotPrefsFile";

	/**
	 * Created once and reused for every request; this agent is registered as its error and loaded
	 * listener.
	 */
	private AdsLoader adsLoader;
	/**
	 * Null until the first onAdsLoaded, so playAd and the CLICK case need a load to have happened
	 * first.
	 */
	private VideoAdsManager adsManager;
	/**
	 * Placed after iu= in the tag. Until setAdSite is called it is null, and StringBuffer appends
	 * the text null.
	 */
	private String adSite = null;
	private TVBMobileVideoAdListener videoAdListener;
	/**
	 * Set to preroll or midroll by requestVideoAdByAdTagURL and read by onAdEvent to choose pause
	 * and resume handling. It keeps its last value when a later request passes another type.
	 */
	private String videoAdType;
	
	
	protected TVBVideoAdPlayer videoAdPlayer;
	
	public TVBMobileVideoAdAgent(Context context, TVBVideoAdPlayer videoPlayer) {
		super(context);
		
		videoAdPlayer = videoPlayer;
		initAdsLoader();
	}
	
	/**
	 * Creates the loader if needed before returning it, so the result is never null.
	 */
	public AdsLoader getAdsLoader() {
		this.initAdsLoader();

		return this.adsLoader;
	}
	
	public void setAdSite(String adSite)
	{
		this.adSite = adSite;
	}
	
	/**
	 * Plays on the player given at construction, using the manager from the latest load.
	 */
	protected void playAd()
	{
		adsManager.play(videoAdPlayer);
	}
	
	/**
	 * For a phone with app tvbzone, this gives a tag like
	 * ...ads?sz=480x320&iu=SITE/video/drama/2&ciu_szs=...&url=app.tvbzone.android.broadcaster&correlator=STAMP&cust_params=PARAMS&.
	 */
	protected String getAdTagURL(String location, String customParams)
	{
		 // vp  Video content (standard in-stream ads) 
	     // gdfp_req Specifies which instance of the GDFP protocol this is. Must equal "1". 
	    // ciu_szs The set of sizes of the companion ads. If more than one set of sizes, they are separated by commas. A set of sizes is separated by '|'. The sizes of each set are separated by ','. 
	    // cust_params An escaped set of key-value pairs that are used for ad targeting. 
	    // unviewed_position_start Enable position based fetching for start-rolls-unviewed ad. The value of this parameter is 0 or 1. 

		String adTagURL = "";
		
		StringBuffer tagUrl = new StringBuffer("");
		tagUrl.append("http://pubads.g.doubleclick.net/gampad/ads?");
	    tagUrl.append("sz=");
	    tagUrl.append(this.getVideoAdSize());
	    tagUrl.append("&iu=");
	    tagUrl.append(adSite);
	    tagUrl.append("/");
	    tagUrl.append(location);
	    tagUrl.append("&ciu_szs=&env=vp&gdfp_req=1&impl=s&output=xml_vast2&unviewed_position_start=1&m_ast=vast");
	    tagUrl.append("&url=");
	    tagUrl.append(getReferralUrl());
	    // The correlator is local time as 14 digits, so requests made within the same second carry
	    // the same value.
	    DateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
	    Date date = new Date();
	    tagUrl.append("&correlator=");
	    tagUrl.append(dateFormatter.format(date));
	    tagUrl.append("&cust_params=");
	    tagUrl.append(customParams);
	    tagUrl.append("&");
	    adTagURL = tagUrl.toString();
		
		return adTagURL;
	}
	
	public void requestVideoAdByAdTagURL(String adTagURL, String adType)
	{
		System.err.println("VIDEO_AD:::requestVideoAdByAdtagURL:::adTagUrl is:::" + adTagURL);
		System.err.println("VIDEO_AD:::requestVideoAdByAdtagURL:::adType is:::" + adType);
		
		// Any other value, including null, leaves the previous videoAdType in place, but the
		// request is still sent.
		if(adType != null && (adType.equals(TVBMobileAdType.VIDEO_AD_PREROLL) || adType.equals(TVBMobileAdType.VIDEO_AD_MIDROLL)))
		{
			this.setVideoAdType(adType);
		}
		
		SimpleAdsRequest request = new SimpleAdsRequest();
	    request.setAdTagUrl(adTagURL);
	    // Specify the ad type as Video.
	    request.setAdType(SimpleAdsRequest.AdType.VIDEO);
	    // Results come back through onAdsLoaded or onAdError, both registered in initAdsLoader.
	    adsLoader.requestAds(request);
	}
	
	public void savePlaybackNumber(int number)
	{
	    // Mode 0 is MODE_PRIVATE, and commit writes synchronously.
	    SharedPreferences settings = this.getContext().getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("playback", number);
	    editor.commit();
	}
	
	protected int getPlaybackNumber()
	{
	    SharedPreferences settings = this.getContext().getSharedPreferences(PREFS_NAME, 0);
	    // Defaults to 1 when nothing is saved, the same value the news agent resets to after
	    // showing an ad.
	    int playbackTime = settings.getInt("playback", 1);
	    return playbackTime;
	}
	
	private void initAdsLoader() {
		
		// The guard keeps a single loader, so its listeners are registered once even though both
		// the constructor and getAdsLoader call this.
		if(adsLoader == null)
		{
			adsLoader = new AdsLoader(getContext());
			this.adsLoader.addAdErrorListener(this);
			this.adsLoader.addAdsLoadedListener(this);
		}
	}
	
	private void initAdsManager(AdsLoader.AdsLoadedEvent aue) {

		// A null event, as passed from onAdError, leaves the current manager untouched.
		if(aue != null)
		{
			this.adsManager = (VideoAdsManager)aue.getManager();
			this.adsManager.addAdErrorListener(this);
			this.adsManager.addAdEventListener(this);
		}
	}

	@Override
	public void onAdEvent(AdsManager.AdEvent adsEvent)
	{
		// Event types other than these three are ignored.
		switch(adsEvent.getEventType())
		{
			case CLICK:
				// A click only unloads the manager's ads; neither the player nor the listener is
				// notified.
				adsManager.unload();
				break;
			case CONTENT_PAUSE_REQUESTED:
				// Only midroll pauses the player's content; a preroll request leaves it as is.
				if(TVBMobileAdType.VIDEO_AD_MIDROLL.equals(this.videoAdType))	
				{
					videoAdPlayer.pauseContent();
				}
				break;
			case CONTENT_RESUME_REQUESTED:
				// Midroll resumes content and then reports completion, while preroll only reports
				// completion. Both skip the callbacks when no listener is set.
				if(TVBMobileAdType.VIDEO_AD_MIDROLL.equals(this.videoAdType))	
				{
					videoAdPlayer.resumeContent();
					if(this.videoAdListener != null)
					{
						this.videoAdListener.onFinishedMidrollVideoAd();
						this.videoAdListener.onFinishedVideoAd();
					}
				}
				else if(TVBMobileAdType.VIDEO_AD_PREROLL.equals(this.videoAdType) && this.videoAdListener != null)
				{
					this.videoAdListener.onFinishedPrerollVideoAd();
					this.videoAdListener.onFinishedVideoAd();
				}
				break;
		}
	}
	
	private String getReferralUrl() {
		
		// App name mytv gives app.mytv.android.broadcaster; with no name, the tag carries
		// url=null.
		return (getAppName() != null) ? "app." + getAppName() + ".android.broadcaster" : null;
	}
	
	private String getVideoAdSize()
	{
		// isTablet comes from the base class and chooses 1024x768 or 480x320.
		return isTablet ? TVBMobileAdSize.SIZE_VIDEO_AD_TABLET : TVBMobileAdSize.SIZE_VIDEO_AD_PHONE; 
	}

	@Override
	public void onAdsLoaded(AdsLoader.AdsLoadedEvent aue)
	{
		// Keeps the new manager and plays it immediately, so every successful load starts
		// playback.
		this.initAdsManager(aue);
		this.playAd();
	}
	
	@Override
	public void onAdError(AdErrorEvent aee) 
	{
		// Passing null leaves adsManager unchanged, so only the listener learns of the failure.
		this.initAdsManager(null);
		if(this.videoAdListener != null)
		{
			this.videoAdListener.onVideoAdFetchFailure();
		}
	}

	public void setVideoAdListener(TVBMobileVideoAdListener videoAdListener) {
		this.videoAdListener = videoAdListener;
	}
	
	protected TVBMobileVideoAdListener getVideoAdListener()
	{
		return this.videoAdListener;
	}

	protected String getVideoAdType() {
		return videoAdType;
	}

	protected void setVideoAdType(String videoAdType) {
		this.videoAdType = videoAdType;
	}
}
