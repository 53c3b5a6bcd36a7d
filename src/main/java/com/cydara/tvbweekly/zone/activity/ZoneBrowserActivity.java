/*
 * In-app browser screen that loads the page named by the "url" intent extra into a ZoneWebView and
 * closes, without animation, on its back button or the back key. Creation records a screen-open
 * tag for the about, FAQ and terms pages. The page is loaded in onResume and cleared in onPause,
 * so it is reloaded each time the screen returns to the front.
 */
package com.cydara.tvbweekly.zone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.view.ZoneWebView;

public class ZoneBrowserActivity extends Activity {
	
	private ImageView backButton = null;
	private ZoneWebView zoneWebView = null;
	private FrameLayout webViewContainer = null;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.in_app_browser_page_layout);
		
		Bundle mBundle = getIntent().getExtras();
		// The "url" extra must be present: getExtras() and the contains checks below are used
		// without null checks.
		url = mBundle.getString("url");
		
		SlidingActivity.viewIndex = 3;
		// Only the first matching substring is tagged, and any other URL pushes no tag. The label
		// and ID fields are the string "null", not null values.
		if(url.contains("aboutus.html")){
			TVBTagManager.pushTag(
					this,
					DataLayer.mapOf("event", "scnOpen", "scnName","set/about",
					"zoneLabel","null", "zoneID","null", "celebrityLabel","null", "celebrityID","null"));
		}else if(url.contains("faq.php")){
			TVBTagManager.pushTag(
					this,
					DataLayer.mapOf("event", "scnOpen", "scnName","set/faq",
					"zoneLabel","null", "zoneID","null", "celebrityLabel","null", "celebrityID","null"));
		}else if(url.contains("terms_policy.php")){
			TVBTagManager.pushTag(
					this,
					DataLayer.mapOf("event", "scnOpen", "scnName","set/tnc",
					"zoneLabel","null", "zoneID","null", "celebrityLabel","null", "celebrityID","null"));
		}
		
		init();
	}
	
	/**
	    method name: init
	    method description: 初始化
	    @param N/A
	    @return N/A
	 */	
	protected void init(){
		
		backButton = (ImageView)findViewById(R.id.back_button);
		webViewContainer = (FrameLayout)findViewById(R.id.in_app_browser_container);
		zoneWebView = new ZoneWebView(this, webViewContainer);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("ZoneBrowserActivity", SlidingActivity.viewIndex + ">>>backButton");
				backToSettingPage();
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Loading here and clearing in onPause pairs the two for each period the screen is
		// visible.
		zoneWebView.initWebView(url);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		zoneWebView.clearWebView();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Keys other than back return false, reporting them as unhandled.
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			backToSettingPage();
			return true;
		}
		return result;
	}
	
	
	/**
	    method name: backToSettingPage
	    method description: 返回Setting page
	    @param N/A
	    @return N/A
	 */	
	private void backToSettingPage(){
		this.finish();
		overridePendingTransition(0, 0);
	}
}
