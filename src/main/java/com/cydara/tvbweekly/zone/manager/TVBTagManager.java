/*
 * Connects the app to Google Tag Manager. pushTag and pushTagEvent write values or events into the
 * shared data layer and dispatch them at once. initTagManager loads a container and wires its
 * custom function-call tags and macros to a TVBMobileTrackingAgent. initTagManager must run first,
 * because it creates the static agent that every tag and macro callback except customEvent
 * forwards to. The load result reaches the caller through OnGTMContainerLoadListener, the holder
 * is kept in ContainerHolderSingleton, and each newer container version gets the same callbacks
 * registered again through ContainerLoadedCallback.
 */
package com.cydara.tvbweekly.zone.manager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.cydara.tvbweekly.zone.api.constant.ConfigConstants;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TVBTagManager {
	private static final String LOG_FLAG = "TrackingAgentManager";
	public static final String APP_NAME = "tvbzone", APP_NAME_CLICK = "tvbzone-click",PRODUCTION = "",NOT_AVAILABLE = "";

	/**
	 * Screen and settings-item names kept as public constants; callers see only the string values,
	 * so editing a value changes every use of that constant.
	 */
	public static final String HOME_PAGE = "tvbzone", HOME_VIDEO = "video",
			HOME_CELEBRITY = "celebrity", HOME_SETTINGS = "Settings";
	public static final String SETTING = "Setting",SI_HELP = "help", SI_LISTING = "listing",
			SI_FAQ = "faq",SI_TNC = "tnc",SI_ABOUT = "about";
	public static final String CG_STANDARD_VIEW = "watchnow",CG_READNOW_VIEW = "readnow",CG_QUICK_VIEW = "quickpreview",
			CG_VIDEODETAIL = "videodetail",CG_DOWNLOAD = "download",CG_VIDEOAUTOPLAY = "videoautoplay",
			CG_ALLOW_PUSH_NOTIFICATION = "allowpushnotification",CG_ALLOW_MOBILE_DATA = "allowmobiledata";
	
	/**
	 * Created by initTagManager and shared by all agent-backed callbacks; it is null until that
	 * call, so initTagManager must come before any container callback fires.
	 */
	private static TVBMobileTrackingAgent agent;
	
	
	/**
	 * The map is merged into the data layer, where it can fire container rules, and dispatch()
	 * then sends queued hits now rather than waiting for the periodic dispatch.
	 */
	public static void pushTag(Context c, Map<String, Object> update){
		TagManager tagManager = TagManager.getInstance(c);
		DataLayer dataLayer = tagManager.getDataLayer();
		dataLayer.push(update);
		tagManager.dispatch();
	}

	/**
	 * Works like pushTag, but the push carries eventName, so rules keyed on that event can fire
	 * along with the map's values.
	 */
	public static void pushTagEvent(Context c,String eventName,Map<String, Object> update){
		TagManager tagManager = TagManager.getInstance(c);
		DataLayer dataLayer = tagManager.getDataLayer();
		dataLayer.pushEvent(eventName, update);
		tagManager.dispatch();
	}
	
	
	/**
	 * Both parameters are captured by the result callback, which runs after this method has
	 * returned, so the listener is always called asynchronously.
	 */
	public static void initTagManager(final Context c,final OnGTMContainerLoadListener gtmLoadListener) {
		TagManager tagmanager = TagManager.getInstance(c);
		// Each call replaces any earlier agent, so callbacks already registered on an older
		// container also use the new one.
		agent = new TVBMobileTrackingAgent(c);
		
		// Prefers a saved or network container over the bundled default named by getTagGtm; the
		// 2000 ms timeout below caps the wait, after which the callback gets a holder whose status
		// is not success.
		PendingResult<ContainerHolder> pending = tagmanager.loadContainerPreferNonDefault(ConfigConstants.getContainerId(),ConfigConstants.getTagGtm());
		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {

				// Stored before the status check, so other code can reach the holder even when
				// loading failed or timed out.
				ContainerHolderSingleton.setContainerHolder(containerHolder);
				Container container = containerHolder.getContainer();
				// A container that arrives after the timeout still gets its callbacks, now and on
				// each newer version.
				if (container != null) {
					ContainerLoadedCallback.registerCallbacksForContainer(container);
				}
				// The constructor also sets the static context that customEvent reads when it
				// fires.
				containerHolder.setContainerAvailableListener(new ContainerLoadedCallback(c));
				// A failed or timed-out load reports false; the holder and listener set above stay
				// in place.
				if (!containerHolder.getStatus().isSuccess()) {
					Log.e("CuteAnimals", "failure loading container");
					if(gtmLoadListener!=null){
						gtmLoadListener.onGTMContainerload(false);
					}
				}else{
					Log.e("CuteAnimals", "success loading container");
					ContainerHolderSingleton.setContainerHolder(containerHolder);
					// On success, refresh asks for a newer container version, and when one arrives
					// the available listener registers the callbacks on it.
					ContainerHolderSingleton.getContainerHolder().refresh();
					 if(gtmLoadListener!=null){
							gtmLoadListener.onGTMContainerload(true);
					} 
				}

				
			}
		}, 2000, TimeUnit.MILLISECONDS);

	}

	/**
	 * 
	 *	GTM call back
	 *
	 */
	private static class ContainerLoadedCallback implements
			ContainerHolder.ContainerAvailableListener {
		/**
		 * Static, so all instances share one value; the latest constructor call wins.
		 */
		static Context context;
		public ContainerLoadedCallback(Context c){
			context = c;
		}
		
		@Override
		public void onContainerAvailable(ContainerHolder containerHolder,
				String containerVersion) {
			// The holder's current container is read here because a new version can be a different
			// object from the one registered earlier.
			Container container = containerHolder.getContainer();
		
			registerCallbacksForContainer(container);
			
		}
		
		
		
		/**
		 * Each name must match a function-call tag or macro name configured in the container. Tag
		 * callbacks perform an action, and macro callbacks return a value the container inserts
		 * where the macro is used.
		 */
		public static void registerCallbacksForContainer(Container container) {
			container.registerFunctionCallTagCallback("customPVTag",new customPVTag());
			container.registerFunctionCallTagCallback("customEvent",new customEvent());
			container.registerFunctionCallTagCallback("customVideoStart",new customVideoStart());
			container.registerFunctionCallTagCallback("customVideoPlay",new customVideoPlay());
			container.registerFunctionCallTagCallback("customVideoPause",new customVideoPause());
			container.registerFunctionCallTagCallback("customVideoStop",new customVideoStop());
			container.registerFunctionCallTagCallback("customVideoFinish",new customVideoFinish());
			
			container.registerFunctionCallTagCallback("customTimerStart",new customTimerStart());
			container.registerFunctionCallTagCallback("customTimerStop",new customTimerStop());
			
			container.registerFunctionCallMacroCallback("customDuration",new customDuration());
			container.registerFunctionCallMacroCallback("customFormatDuration",new customFormatDuration());
			container.registerFunctionCallMacroCallback("customInterval",new customInterval());
			container.registerFunctionCallMacroCallback("currentTime",new currentTime());
		}
		
		private static class customPVTag implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 // Forwards the full parameter map; the start tag does the same, while the play,
				 // pause, stop, finish and timer tags below pass no parameters.
				 agent.customPVTag(parameters);
			}
		}

		private static class customEvent implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				// Instead of the agent, this pushes the tag's parameters back into the data layer
				// and dispatches them; it needs the static context, so a ContainerLoadedCallback
				// must have been built first.
				DataLayer dl = TagManager.getInstance(context).getDataLayer();
				dl.push(parameters);
				TagManager.getInstance(context).dispatch();
			}
		}
		
		
		private static class customVideoStart implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 agent.customVideoStart(parameters);
			}
		}
		
		private static class customVideoPlay implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 agent.customVideoPlay();
			}
		}
		
		
		private static class customVideoPause implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 agent.customVideoPause();
			}
		}
		
		private static class customVideoStop implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 agent.customVideoStop();
			}
		}

		private static class customVideoFinish implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 agent.customVideoFinish();
			}
		}
		
		private static class customTimerStart implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 agent.customTimerStart();
			}
		}

		private static class customTimerStop implements Container.FunctionCallTagCallback {
			@Override
			public void execute(String tagName, Map<String, Object> parameters) {
				 agent.customTimerStop();
			}
		}
		
		
		private static class customDuration implements Container.FunctionCallMacroCallback {
			@Override
			public Object getValue(String name,
					Map<String, Object> parameters) {
				// The value is read from the agent each time the container evaluates the macro,
				// not cached here.
				return agent.getCustomDuration();
			}
		}

		
		private static class customFormatDuration implements Container.FunctionCallMacroCallback {
			@Override
			public Object getValue(String name,
					Map<String, Object> parameters) {
				return agent.getCustomFormatDuration();
			}
		}
		
		private static class customInterval implements Container.FunctionCallMacroCallback {
			@Override
			public Object getValue(String name,
					Map<String, Object> parameters) {
				return agent.getCustomInterval();
			}
		}

		
		private static class currentTime implements Container.FunctionCallMacroCallback {
			@Override
			public Object getValue(String name,
					Map<String, Object> parameters) {
				// Requires a timeFormat parameter on the macro call; without one, get returns null
				// and toString throws.
				return agent.getCurrentTime(parameters.get("timeFormat").toString());
			}
		}
	}


	/**
	 * Receives true only when the load status is success, and false otherwise, including on
	 * timeout.
	 */
	public static interface OnGTMContainerLoadListener{
	 public void onGTMContainerload(boolean loadSuccess);
	}
}
