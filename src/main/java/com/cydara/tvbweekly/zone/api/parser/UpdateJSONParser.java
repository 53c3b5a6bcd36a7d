/*
 * Runs a one-off request for a JSON document on an Android AsyncTask and passes the parsed object
 * to a Callback. The download and parse happen in doInBackground, off the main thread, and the
 * callback runs in onPostExecute on the main thread. A malformed URL, an I/O failure or a JSON
 * failure is printed and delivered as a null result rather than thrown.
 */
package com.cydara.tvbweekly.zone.api.parser;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateJSONParser {
	
	public interface Callback {
		void callback(JSONObject result);
	}
	
	private static class RequestAsyncTask extends AsyncTask<String, Void, JSONObject>
	{
		
		private Callback callback = null;
		
		public RequestAsyncTask(Callback callback)
		{
			this.callback = callback;
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			HttpURLConnection connection = null;
			
			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				InputStream inputStream = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				
			    // Lines are joined without their line breaks. JSON parsing accepts this because
			    // breaks are only whitespace between tokens.
			    while ((line = br.readLine()) != null) {
			    	sb.append(line);
			    }
			    
			    String result = sb.toString();
			    
			    json = new JSONObject(result);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();				
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Disconnecting also closes the stream and the reader on it.
				if (connection != null)
					connection.disconnect();
			}
			
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject result)
		{
			// With a null callback, the request still runs but no one receives the result.
			if (this.callback != null)
				this.callback.callback(result);
		}
	}
	
	/**
	 * Each call creates a new task, because an AsyncTask instance can run only once. execute is
	 * meant to be called on the main thread.
	 */
	public static void requestUpdate(String url, Callback callback)
	{
		new RequestAsyncTask(callback).execute(url);
	}

}
