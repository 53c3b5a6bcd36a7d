/*
 * Fetches the latest-issue JSON, turns its "zone" and "celebrity" objects into Zone instances, and
 * passes each one whose status is "ready" to ZoneManager.setLatestZone under the matching tag.
 * parseObject fills fields one at a time, so a missing key leaves that field unset instead of
 * failing. A null response, or a missing zone or celebrity object, makes parseJSON throw, and then
 * neither slot is updated.
 */
package com.cydara.tvbweekly.zone.api.parser;

import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Zone;
import com.cydara.util.debug.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to get the latest zone\celebrity version
 * 
 */
public class LatestIssueJSONParser extends JSONParser {

	// json node keys
	public static final String TAG_ID = "id";
	public static final String TAG_ISSUE_NUMBER = "issue_number";
	public static final String TAG_ISSUE_NAME = "issue_name";
	public static final String TAG_ISSUE_DESCRIPTION = "issue_description";
	public static final String TAG_STATUS = "status";
	public static final String TAG_PAGE_NUM = "page_num";
	public static final String TAG_CREATE_DATE = "create_date";
	public static final String TAG_MODIFIED_DATE = "modified_date";
	public static final String TAG_PUBLISH_DATE = "publish_date";
	public static final String TAG_TS = "ts";
	public static final String TAG_TYPE = "type";
	public static final String STATUS_READY = "ready";

	@Override
	public void parseJSON(String url) throws JSONException, Exception {
		JSONObject jsonObj = getJSONFromUrl(url);
		Zone zone;
		Zone celebrity;
		// if can get the json object
		if (jsonObj != null) {
			LogUtil.d("LatestIssueJSONParser", jsonObj.toString());
			
			 // Both objects are parsed before either is stored, so a missing celebrity object also
			 // stops the zone from being stored.
			 zone = parseObject(jsonObj.getJSONObject("zone"));
			celebrity = parseObject(jsonObj.getJSONObject("celebrity"));
			// An issue with any other status, or with none, leaves the stored issue unchanged.
			if(zone.getStatus()!=null&&zone.getStatus().equals("ready")){
				LogUtil.d("LatestIssueJSONParser", "zone"+ zone.getStatus());
				ZoneManager.getInstance().setLatestZone(zone, ZoneManager.MEDLE_ZONE_TAG);
			}
			if(celebrity.getStatus()!=null&&celebrity.getStatus().equals("ready")){
				LogUtil.d("LatestIssueJSONParser", "celebrity"+ celebrity.getStatus());
				ZoneManager.getInstance().setLatestZone(celebrity, ZoneManager.MEDLE_CELEBRITY_TAG);
			}
		}
		
		else{
			throw new Exception();
		}
	}

	/**
	 * Each key sits in its own try, so an absent or mistyped value skips only that field.
	 */
	private Zone parseObject(JSONObject jsonObj) throws UnsupportedEncodingException{
		Zone z = new Zone();
		String description = "";
		try {
			z.setId(jsonObj.getString(TAG_ID));
		} catch (JSONException e) {
		}
		try {
			z.setIssueNumber(jsonObj.getString(TAG_ISSUE_NUMBER));
		} catch (JSONException e) {
		}
		try {
			z.setIssueName(jsonObj.getString(TAG_ISSUE_NAME));
		} catch (JSONException e) {
		}
		try {
			// The description arrives as a string that holds a JSON array. The raw text is stored
			// first, so if the array does not parse, the raw text is still set while the list
			// stays unset.
			description = jsonObj.getString(TAG_ISSUE_DESCRIPTION);
			z.setRawDescription(description);
			JSONArray jsonArray = new JSONArray(description);
			int length = jsonArray.length();
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				// The bytes of each item, in the platform default charset, are decoded as UTF-8.
				// Empty items are dropped, so ["a", "", "b"] becomes two lines.
				String s = new String(jsonArray.getString(i).getBytes(),
						"UTF-8");

				if (s != null && !"".equals(s))
					list.add(s);
			}
			z.setDescription(list);
		} catch (JSONException e) {
		}

		try {
			z.setStatus(jsonObj.getString(TAG_STATUS));
		} catch (JSONException e) {
		}
		try {
			z.setNumberOfPage(jsonObj.getString(TAG_PAGE_NUM));
		} catch (JSONException e) {
		}
		try {
			z.setCreateDate(jsonObj.getString(TAG_CREATE_DATE));
		} catch (JSONException e) {
		}
		try {
			z.setModifiedDate(jsonObj.getString(TAG_MODIFIED_DATE));
		} catch (JSONException e) {
		}
		try {
			z.setPublishDate(jsonObj.getString(TAG_PUBLISH_DATE));
		} catch (JSONException e) {
		}
		try {
			// The timestamp is read as a long, while the other fields are kept as strings.
			z.setTs(jsonObj.getLong(TAG_TS));
		} catch (JSONException e) {
		}
		return z;
	}
	
	@Override
	protected void setHeader(HttpRequestBase httpRequest) {

	}
}
