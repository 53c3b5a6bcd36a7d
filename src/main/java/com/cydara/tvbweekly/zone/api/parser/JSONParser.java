package com.cydara.tvbweekly.zone.api.parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Base of the API parsers: fetches a URL as a JSON object, which parseJSON reads.
 * Runs on a worker thread.
 */
public abstract class JSONParser {

	public JSONParser() {
	}

	public abstract void parseJSON(String url) throws Exception;

	protected abstract void setHeader(HttpRequestBase httpRequest);

	protected JSONObject getJSONFromUrl(String url) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		setHeader(get);
		HttpResponse response = client.execute(get);
		String output = EntityUtils.toString(response.getEntity(), "UTF-8");
		return new JSONObject(output);
	}
}
