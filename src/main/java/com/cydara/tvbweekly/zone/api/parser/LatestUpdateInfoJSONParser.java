/*
 * Fetches update information JSON and stores its version, message and url strings as an UpdateInfo
 * in ZoneManager. Each field is optional and stays unset when absent. The new object replaces the
 * stored one even when every field is missing.
 */
package com.cydara.tvbweekly.zone.api.parser;

import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.UpdateInfo;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestUpdateInfoJSONParser extends JSONParser {

	private static final String LOG_TAG = "LatestUpdateInfoJSONParser";
	public static final String VERSION_CODE = "versioncode";
	public static final String VERSION = "version";
	public static final String MESSAGE = "message";
	public static final String URL = "url";

	@Override
	public void parseJSON(String url) throws Exception {
		JSONObject jsonObj = getJSONFromUrl(url);
		UpdateInfo info = new UpdateInfo();
		try {
			info.setVersion(jsonObj.getString(VERSION));
		} catch (JSONException e) {
		}
		try {
			info.setMessage(jsonObj.getString(MESSAGE));
		} catch (JSONException e) {
		}
		try {
			info.setUrl(jsonObj.getString(URL));
		} catch (JSONException e) {
		}
		if (info != null) {
			ZoneManager.getInstance().setLatestVersionInfo(info);
		}
	}

	@Override
	protected void setHeader(HttpRequestBase httpRequest) {

	}

}
