/*
 * Fetches the video list JSON, builds a Video for each entry of its "video" array, and publishes
 * the ready ones to ZoneManager. The standard and HD stream URLs of each entry come from the
 * nested video.standard.hls and video.hd.hls strings. The parser keeps a Context so that setHeader
 * can attach an encrypted current-time value to the outgoing request as header "t".
 */
package com.cydara.tvbweekly.zone.api.parser;

import android.content.Context;
import android.util.Log;

import com.cydara.crc.CrcHelper;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestVideoJSONParser extends JSONParser {

	private static final String LOG_TAG = "LatestVideoJSONParser";
	public static final String TAG_VIDEO = "video";
	public static final String TAG_ID = "id";
	public static final String TAG_DURATION = "duration";
	public static final String TAG_TITLE = "title";
	public static final String TAG_STATUS = "status";	
	public static final String TAG_CREATE_DATE = "create_date";
	public static final String TAG_MODIFIED_DATE = "modified_date";
	public static final String TAG_PUBLISH_DATE = "publish_date";
	public static final String TAG_HLS = "hls";
	public static final String TAG_STANDARD = "standard";
	public static final String TAG_HTTP = "http";
	public static final String TAG_HD = "hd";
	public static final String STATUS_READY = "ready";
	/**
	 * May be null, in which case setHeader adds no header.
	 */
	private Context context;

	public LatestVideoJSONParser(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void parseJSON(String url) throws Exception {		
		Log.d(LOG_TAG, url);
		JSONObject jsonObj = getJSONFromUrl(url);
		// A response without a "video" array throws here and leaves the stored list as it was.
		JSONArray jsonArray = jsonObj.getJSONArray(TAG_VIDEO);
		Log.i(LOG_TAG, "jsonArray.length:"+jsonArray.length());
		List<Video> videos = new ArrayList<Video>();
		for (int j = 0; j < jsonArray.length(); j++) {
			// Each element is turned back into text and parsed as a new object, so an element that
			// is not an object throws and aborts the whole parse.
			JSONObject json = new JSONObject(jsonArray.get(j).toString());
			Log.i(LOG_TAG, "json:"+json);
			Video v = new Video();
			try {
				v.setId(json.getString(TAG_ID));
			} catch (JSONException e) {
			}
			try {
				v.setDuration(json.getString(TAG_DURATION));
			} catch (JSONException e) {
			}
			try {
				v.setTitle(json.getString(TAG_TITLE));
			} catch (JSONException e) {
			}
			try {
				v.setStatus(json.getString(TAG_STATUS));
			} catch (JSONException e) {
			}
			try {

				v.setCreateDate(json.getString(TAG_CREATE_DATE));
			} catch (JSONException e) {
			}
			try {
				v.setModifiedDate(json.getString(TAG_MODIFIED_DATE));
			} catch (JSONException e) {
			}
			try {
				v.setPublishDate(json.getString(TAG_PUBLISH_DATE));
			} catch (JSONException e) {
			}
			try {
				v.setSdVideo(json.getJSONObject(TAG_VIDEO).getJSONObject(TAG_STANDARD).getString(TAG_HLS));
			} catch (JSONException e) {}
			try {
				v.setHdVideo(json.getJSONObject(TAG_VIDEO).getJSONObject(TAG_HD).getString(TAG_HLS));
			} catch (JSONException e) {}
			Log.i(LOG_TAG, "standard："+v.getSdVideo());
			Log.i(LOG_TAG, "hd："+v.getHdVideo());
			// Only entries whose status is exactly "ready" are kept. The others are parsed but
			// dropped.
			if(v.getStatus()!=null && v.getStatus().equals(STATUS_READY)){
				videos.add(v);
			}
		}
		Log.i(LOG_TAG, "1videos.size()："+videos.size());
		// When no entry is ready, the earlier list is kept rather than cleared.
		if(videos.size()>0){
			ZoneManager.getInstance().setLatestVideos(videos);
		}
		if(ZoneManager.getInstance().getLatestVideos()!=null){
			Log.i(LOG_TAG, "1videos.size()："+ZoneManager.getInstance().getLatestVideos().size());
		}
	}

	@Override
	protected void setHeader(HttpRequestBase httpRequest) {
		Log.e("LatestVideoJSONParser==", "setHeader: start");
		if (context != null) {

			String encryptedTS = "";
			Date now = new Date();
			try {
				CrcHelper helper = new CrcHelper(context);
				// CrcHelper derives the value from the current time in milliseconds. Any failure
				// there is printed, and the request goes out without the header.
				encryptedTS = helper.getEncryptedValue(now.getTime());
				httpRequest.setHeader("t", encryptedTS);
			} catch (Exception e) {
				e.printStackTrace();
			}
					Log.e("LatestVideoJSONParser==", "setHeader:end " + encryptedTS);
	
		}

	}

}
