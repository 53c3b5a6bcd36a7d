/*
 * Requests news app video ads targeted by category and subcategory. requestVideoAdByFrequency
 * first asks the timeslot API whether the stored playback count should get an ad.
 */
package com.cydara.mobile.ad.video;

import android.content.Context;

import com.cydara.mobile.ad.cons.TVBMobileAdServe;
import com.cydara.mobile.ad.cons.TVBMobileAppName;
import com.cydara.mobile.ad.util.HtmlUtil;
import com.cydara.mobile.ad.video.api.player.TVBVideoAdPlayer;

public class TVBNewsMobileVideoAdAgent extends TVBMobileVideoAdAgent
{	
	public TVBNewsMobileVideoAdAgent(Context context, TVBVideoAdPlayer videoAdPlayer)
	{
		super(context, videoAdPlayer);
		setAppName(TVBMobileAppName.NEWS_APP);
	}
	
	public void requestVideoAd(String category, String subCategory, String adType)
	{
		if(subCategory == null)
		{
			subCategory = "";
		}
		
		// Produces news/local, or just news when the subcategory is null or empty.
		String location = category + ((subCategory.isEmpty()) ? "" : ("/" + subCategory));
		// Already percent-encoded: device type T gives dtype%3DT%26roll%3D0, so it is passed on
		// without further encoding.
		String cust_params = "dtype" + "%3D" + this.getDeviceType() + "%26" + "roll" + "%3D" + "0" + ""; // Roll instance, always 0.
		
		String adTagURL = getAdTagURL(location, cust_params);
		requestVideoAdByAdTagURL(adTagURL, adType);
	}
	
	public void requestVideoAdByFrequency(String category, String subCategory, String adType)
	{
		int playback = this.getPlaybackNumber();
	    String result = HtmlUtil.checkTimeslotApi(TVBMobileAdServe.TIME_SLOT_API_URL,playback);
	    
	    // An answer of Y resets the counter to 1 and requests an ad. Any other answer increments
	    // the counter and reports preroll as finished without requesting.
	    if(result.equals("Y"))
	    {
	    	this.savePlaybackNumber(1);
	 		this.requestVideoAd(category, subCategory, adType);
	    }
	    else
	    {
	    	this.savePlaybackNumber(playback+1);
	    	// Requires a listener set through setVideoAdListener beforehand.
	    	this.getVideoAdListener().onFinishedPrerollVideoAd();
	    }
	}
}
