/*
 * Keeps one shared manager that feeds page and video events to two tracking agents: one registered
 * under APP_NAME for page and video events, and one under APP_NAME_CLICK for clicks. getInstance
 * must be called, and then initialTrackingAgent with a Context, before any tracking call has an
 * effect; until then every call does nothing. The static IS_TRACKING switch gates every method.
 * Page methods replace null arguments with NOT_AVAILABLE and swallow exceptions, while the video
 * methods let exceptions propagate.
 */
package com.cydara.tvbweekly.zone.manager;

import android.content.Context;
import android.util.Log;

import com.cydara.mobile.tracking.TVBMobileTrackingAgent;

public class TrackingAgentManager {

	private static final String LOG_FLAG = "TrackingAgentManager"; 
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static TrackingAgentManager MANAGER = null;
	
	private TVBMobileTrackingAgent trackingAgent = null;
	/**
	 * Used only by doPageTrackingClick; it is created in the same step as trackingAgent.
	 */
	private TVBMobileTrackingAgent trackingAgentClick = null;
	
	public static final String APP_NAME = "tvbzone";
	public static final String APP_NAME_CLICK = "tvbzone-click";
	public static final String NOT_AVAILABLE = "";
	public static final String PRODUCTION = "";

	public final static String HOME_PAGE = "tvbzone";
	public final static String HOME_VIDEO = "video";
	public final static String HOME_CELEBRITY = "celebrity";
	public final static String HOME_SETTINGS = "Settings";
	
	public final static String SETTING = "Setting";
	public final static String SI_TNC = "tnc";
	public final static String SI_FAQ = "faq";
	public final static String SI_ABOUT = "about";
	public final static String SI_HELP = "help";
	public final static String SI_LISTING = "listing";
	
	public final static String CG_VIDEOAUTOPLAY = "videoautoplay";
	public final static String CG_VIDEODETAIL = "videodetail";
	public final static String CG_STANDARD_VIEW = "watchnow";
	public final static String CG_QUICK_VIEW = "quickpreview";
	public final static String CG_ALLOW_PUSH_NOTIFICATION = "allowpushnotification";
	public final static String CG_READNOW_VIEW = "readnow";
	public final static String CG_ALLOW_MOBILE_DATA = "allowmobiledata";
	public final static String CG_DOWNLOAD = "download";

	/**
	 * When false, initialTrackingAgent creates no agents, every tracking call returns at once, and
	 * getCurrentTester reports NOT_AVAILABLE.
	 */
	public static boolean IS_TRACKING = true;
	
	private String currentTester = null;
	private String previousCategory = null;
	
	public TrackingAgentManager(){
		//PRODUCTION or NOT_AVAILABLE 
		currentTester = PRODUCTION;
		// Writes to a static field on the agent class, so the marker covers every agent, including
		// the ones initialTrackingAgent builds later.
		TVBMobileTrackingAgent.isTesting = currentTester;
	}
	
	public static TrackingAgentManager getInstance(){
		if (MANAGER == null){
			MANAGER = new TrackingAgentManager();
		}
		return MANAGER;
	}
	
	public void initialTrackingAgent(Context context){
		if (IS_TRACKING){
			// Only trackingAgent is checked, and both agents are built together, so a later call
			// with another Context keeps the first pair.
			if (trackingAgent == null){
				trackingAgent = new TVBMobileTrackingAgent(context, APP_NAME);
				trackingAgentClick = new TVBMobileTrackingAgent(context, APP_NAME_CLICK);
			}
		}
	}

	public void doPageTracking(String category, String subcategory, String title){
		// Any exception from the agent is discarded, so a tracking failure never reaches the
		// calling screen.
		try{
			if (IS_TRACKING && trackingAgent != null){
				// Nulls are replaced so the agent always receives non-null strings.
				if (category == null)
					category = NOT_AVAILABLE;
				
				if (subcategory == null)
					subcategory = NOT_AVAILABLE;
				
				if (title == null)
					title = NOT_AVAILABLE;
				
				trackingAgent.doPageTracking(category, subcategory, title);
			}
		}catch(Exception e){
			
		}
	}
	
	public void doPageTrackingWithExtraValue(String category, String subcategory, String title, String extraValue){
		try{
			if (IS_TRACKING && trackingAgent != null){
				if (category == null)
					category = NOT_AVAILABLE;
				
				if (subcategory == null)
					subcategory = NOT_AVAILABLE;
				
				if (title == null)
					title = NOT_AVAILABLE;
				
				// extraValue gets the same null replacement as the other three arguments.
				if (extraValue == null)
					extraValue = NOT_AVAILABLE;
				
				trackingAgent.doPageTrackingWithExtraValue(category, subcategory, title, extraValue);
			}
		}catch(Exception e){
			
		}
	}
	
	public void doPageTrackingClick(String category, String subcategory, String title){
		try{
			// Checks the click agent rather than trackingAgent, so click events go under
			// APP_NAME_CLICK.
			if (IS_TRACKING && trackingAgentClick != null){
				if (category == null)
					category = NOT_AVAILABLE;
				
				if (subcategory == null)
					subcategory = NOT_AVAILABLE;
				
				if (title == null)
					title = NOT_AVAILABLE;
				
				Log.i(LOG_FLAG, "doPageTrackingClick[category:" + category + ",subcategory:" + subcategory + ",title:" + title + "]");
				trackingAgentClick.doPageTracking(category, subcategory, title);
			}
		}catch(Exception e){
			
		}
	}
	
	public void doVideoTrackingEnd(String source){
		// Unlike the page methods, the video methods have no try block, so agent exceptions reach
		// the caller. source is only logged and is not passed to the agent.
		if (IS_TRACKING && trackingAgent != null){
			Log.i(LOG_FLAG, "doVideoTrackingEnd source：" + source);
			trackingAgent.doVideoTrackingEnd();
		}
	}
	
	public void doVideoTrackingResume(String source){
		if (IS_TRACKING && trackingAgent != null){
			Log.i(LOG_FLAG, "doVideoTrackingResume source：" + source);
			trackingAgent.doVideoTrackingResume();
		}
	}
	
	public void doVideoTrackingPause(String source){
		if (IS_TRACKING && trackingAgent != null){
			Log.i(LOG_FLAG, "doVideoTrackingPause source：" + source);
			trackingAgent.doVideoTrackingPause();
		}
	}
	
	/**
	 * video tracking for start
	 * @param category
	 * @param subcategory
	 * @param title
	 * @param extraTag
	 */
	public void doVideoTrackingStart(String category, String subcategory, String title, String extraTag){
		// Applies the same null substitution as the page methods, including extraTag.
		if (IS_TRACKING && trackingAgent != null){
			if (category == null )
				category = NOT_AVAILABLE;
			
			if (subcategory == null)
				subcategory = NOT_AVAILABLE;
			
			if (title == null)
				title = NOT_AVAILABLE;
			
			if (extraTag == null)
				extraTag = NOT_AVAILABLE;
			
			Log.i(LOG_FLAG, "doVideoTrackingStart[category:" + category + ",subcategory:" + subcategory + ",title:" + title + ",extraTag:" + extraTag + "]");
			trackingAgent.doVideoTrackingStart(category, subcategory, title, extraTag);
		}
	}
	
	public String getCurrentTester(){
		// Returns the marker that the constructor also wrote into the agent class.
		return IS_TRACKING ? currentTester : NOT_AVAILABLE;
	}
	
}
