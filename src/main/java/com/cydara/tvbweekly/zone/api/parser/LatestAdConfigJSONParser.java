/*
 * Fetches the ad configuration JSON, flattens its nested counters into a map with keys such as
 * "banner_video_max", and installs that map in ZoneManager, where getAdConfig reads it with
 * defaults. The top-level "zone" string, when present, is written to the static
 * URLConstants.AD_UNIT. Each counter is optional, but the objects that contain them are not, so a
 * response lacking one of those objects aborts the whole parse.
 */
package com.cydara.tvbweekly.zone.api.parser;

import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestAdConfigJSONParser extends JSONParser {
	
	private String start = "start";
	private String interval = "interval";
	private String max = "max";
	
	@Override
	public void parseJSON(String url) throws Exception {
		JSONObject jsonObj = getJSONFromUrl(url);
		Map<String,Integer> adConfig=new HashMap<String,Integer>();
		try{
			// This is assigned before any other read, so AD_UNIT changes even if a later required
			// object is missing and the map is never installed.
			URLConstants.AD_UNIT = jsonObj.getString("zone");
		}catch(JSONException e){}
			
		// getJSONObject outside a try throws on a missing object, which ends parseJSON before
		// instanceAdConfig, so the map installed earlier stays in use. The same holds for the
		// other required lookups below.
		JSONObject instream = jsonObj.getJSONObject("instream").getJSONObject("video");
		try{
			adConfig.put("instream_video_every_n_start", instream.getJSONObject("every_n").getInt(start));
		}catch(JSONException e){}
		try{
			adConfig.put("instream_video_every_n_interval", instream.getJSONObject("every_n").getInt(interval));
		}catch(JSONException e){}
		try{
			adConfig.put("instream_video_every_n_preroll", instream.getInt("preroll"));
		}catch(JSONException e){}
		try{
			adConfig.put("instream_video_every_n_midroll", instream.getInt("midroll"));
		}catch(JSONException e){}
		try{
			adConfig.put("instream_video_every_n_postroll", instream.getInt("postroll"));
		}catch(JSONException e){}
		try{
			// The timeout is read from the instream object itself, not from its video child.
			adConfig.put("instream_video_every_n_timeout", jsonObj.getJSONObject("instream").getInt("timeout"));
		}catch(JSONException e){}
		
		JSONObject minipopup_zone = jsonObj.getJSONObject("minipopup").getJSONObject("zone").getJSONObject("every_n");
		try{
			adConfig.put("minipopup_zone_every_n_start", minipopup_zone.getInt(start));
		}catch(JSONException e){}
		try{
			adConfig.put("minipopup_zone_every_n_interval", minipopup_zone.getInt(interval));
		}catch(JSONException e){}
		
		JSONObject minipopup_celebrity = jsonObj.getJSONObject("minipopup").getJSONObject("celebrity").getJSONObject("every_n");
		try{
			adConfig.put("minipopup_celebrity_every_n_start", minipopup_celebrity.getInt(start));
		}catch(JSONException e){}
		try{
			adConfig.put("minipopup_celebrity_every_n_interval", minipopup_celebrity.getInt(interval));
		}catch(JSONException e){}
		
		try{
			adConfig.put("splash_start", jsonObj.getJSONObject("splash").getJSONObject("freq_cap").getInt(start));
		}catch(JSONException e){}
		
		try{
			adConfig.put("splash_interval", jsonObj.getJSONObject("splash").getJSONObject("freq_cap").getInt(interval));
		}catch(JSONException e){}
		
		JSONObject banner = jsonObj.getJSONObject("banner").getJSONObject("video").getJSONObject("every_n");
		try{
			adConfig.put("banner_video_every_n_start", banner.getInt(start));
		}catch(JSONException e){}
		try{
			adConfig.put("banner_video_every_n_interval", banner.getInt(interval));
		}catch(JSONException e){}
		try{
			adConfig.put("banner_video_max", banner.getInt(max));
		}catch(JSONException e){}
		
		// A new map is installed each time, so any counter absent from this response goes back to
		// the caller's default.
		ZoneManager.getInstance().instanceAdConfig(adConfig);
	}
	
	@Override
	protected void setHeader(HttpRequestBase httpRequest) {

	}

}
