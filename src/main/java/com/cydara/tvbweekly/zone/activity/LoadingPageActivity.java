/*
 * Splash screen that hands control to SlidingActivity. When it is the root of its task, it runs
 * the update check. Once that check lets it continue, it loads the Tag Manager container, pushes
 * an appStart event if loading succeeded, then starts SlidingActivity and finishes itself. When it
 * is not the task root, it finishes at once.
 */
package com.cydara.tvbweekly.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;
import com.cydara.util.common.CommonUtil;
import com.cydara.util.common.Util_Controller;

import java.util.Locale;

public class LoadingPageActivity extends BaseZoneActivity {
	
	private static final String TAG = "LoadingPageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loading_page_layout);
		
		// A launch onto a task that already has activities closes this screen instead of starting
		// the loading flow a second time.
		if (!isTaskRoot()){
			System.out.println("!=TaskRoot");
			finish();
		}else{
			Util_Controller.checkForUpdate(this, new Util_Controller.ContinueListener(){
				@Override
				public void onContinue() {
					// A zero delay still queues initTagManager as a separate message on the main
					// looper, so it runs only after onContinue has returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							initTagManager();
						}
					}, 0);
				}
			});
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Finishing when the app goes to the background means that reopening the app starts the
		// loading flow again rather than resuming this screen.
		if (CommonUtil.isApplicationBroughtToBackground(this))
		{
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * method name: switchActivity
	 * method description: 切換至 SlidingActivity	
	 * @param N/A
	 * @return N/A
	 */	
	private void switchActivity() {
		Intent in = new Intent(this, SlidingActivity.class);
		// Finishing right after startActivity keeps the loading page out of the back stack, and
		// overridePendingTransition(0, 0) drops the closing animation.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(in);
		
		this.finish();
		this.overridePendingTransition(0, 0);
	}

	
	/**
	 * method name: initTagManager
	 * method description: intial google Tag Manager & container
	 * @param N/A
	 * @return N/A
	 */
	private void initTagManager(){
		Log.e(TAG, "initTagManager: start");
		TVBTagManager.initTagManager(getApplicationContext(), new TVBTagManager.OnGTMContainerLoadListener() {
			
			@Override
			public void onGTMContainerload(boolean isLoadSuccess) {
				if(isLoadSuccess){
					TVBTagManager.pushTag(
						getApplicationContext(), 
						DataLayer.mapOf(
							"event", "appStart",
							"resID","app",
							"deviceType", Util.getDeviceType(""),
							"appVersion", ZoneApplication.getVersionName(LoadingPageActivity.this), 
							"lang", Locale.getDefault().getLanguage(),
							"network", ZoneApplication.getNetworkType(LoadingPageActivity.this)
						));
				}

				Log.e(TAG, "initTagManager: end=="+isLoadSuccess);
			      
				// Navigation happens whether or not the container loaded, so a failed load only
				// skips the appStart event.
				switchActivity();
			}
		});
	}
			
	
}
