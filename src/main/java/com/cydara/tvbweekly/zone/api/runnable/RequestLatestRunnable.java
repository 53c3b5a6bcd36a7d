/*
 * Runs one JSON parse job on whichever thread executes it and reports the outcome to a Handler. A
 * request-type code picks one of four parsers, and that parser is handed the URL string. Success
 * is sent as what = 1 and any exception as what = 0. Only the video-list parser receives the
 * Context.
 */
package com.cydara.tvbweekly.zone.api.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydara.tvbweekly.zone.api.parser.JSONParser;
import com.cydara.tvbweekly.zone.api.parser.LatestAdConfigJSONParser;
import com.cydara.tvbweekly.zone.api.parser.LatestIssueJSONParser;
import com.cydara.tvbweekly.zone.api.parser.LatestUpdateInfoJSONParser;
import com.cydara.tvbweekly.zone.api.parser.LatestVideoJSONParser;
import com.cydara.util.debug.LogUtil;

import org.json.JSONException;

public class RequestLatestRunnable implements Runnable{
	
	private static final String LOG_TAG = "RequestLatestVideoRunnable";
	
	private Context context;
	private String urlString = null;
	private Handler handler = null;
	private int requestType;
	
	/**
	 * The type codes run() accepts; any other value leaves no parser.
	 */
	public static final int AD_CONFIG    = 0;
	public static final int ISSUE        = 1;
	public static final int VIDEO_LIST   = 2;
	public static final int VERSION      = 3;
	
	public RequestLatestRunnable(Context context, String urlString, Handler handler, int requestType){
		this.context = context;
		this.urlString  = urlString;
		this.handler    = handler;
		this.requestType = requestType;
	}
	
	/**
	 * Leaves context null, which the VIDEO_LIST parser then receives.
	 */
	public RequestLatestRunnable(String urlString, Handler handler, int requestType){
		this.urlString  = urlString;
		this.handler    = handler;
		this.requestType = requestType;
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		
		JSONParser parser = null;
		
		switch(requestType){
		case AD_CONFIG:
			parser = new LatestAdConfigJSONParser();
			break;
		case ISSUE:
			parser = new LatestIssueJSONParser();
			break;
		case VIDEO_LIST:
			parser = new LatestVideoJSONParser(this.context);
			break;
		case VERSION:
			parser = new LatestUpdateInfoJSONParser();
			break;
		}
		
		// An unknown type sets what = 0 but sends nothing, since sending happens only in the else
		// branch.
		if(parser == null){
			msg.what = 0;
		}else{
			try{
				parser.parseJSON(urlString);
				msg.what = 1;
			}catch(JSONException e){
				LogUtil.d(LOG_TAG, "RequestLatestVideoRunnable(): JSONException");
				msg.what = 0;
				e.printStackTrace();
			}catch(Exception e){
				LogUtil.d(LOG_TAG, "RequestLatestVideoRunnable(): Exception");
				msg.what = 0;
				e.printStackTrace();
			}
			
			// Without a handler the result is dropped silently.
			if(handler != null){
				handler.sendMessage(msg);
			}
		}
	}

}
