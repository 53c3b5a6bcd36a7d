/*
 * Static helpers and shared static state for the video player. Blocking HTTP calls fetch a stream
 * token feed as JSON, post a resume time, and look up a device type. Parsers and formatters
 * convert between time strings and milliseconds. A screen-diagonal check picks the device type
 * that feeds the ad request and ad size helpers, and one method resets the ad roll queue. The
 * field context must be assigned before the first getDeviceType call, because the answer is
 * computed once and cached in deviceType. Many failures are swallowed and become null, 0, an empty
 * string or unchanged input rather than exceptions.
 */
package com.cydara.tvbweekly.zone.videoplayer.util;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.cydara.tvbweekly.zone.videoplayer.VideoAdInfo;
import com.cydara.tvbweekly.zone.videoplayer.VideoInfo;
import com.cydara.tvbweekly.zone.videoplayer.interfaces.Task;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Util {
	private static ArrayList<Task> allActivity;

	/**
	 * Read by getDeviceType through getScreenSize; if it is still null on the first call,
	 * getScreenSize catches the failure and returns 0, so "phone" is cached for the rest of the
	 * process.
	 */
	public static Context context;

	/**
	 * Durations in milliseconds: 1000*60*60 is one hour (3,600,000), and the next two are 30 and 5
	 * minutes.
	 */
	public final static long KEEP_DATE_TIME = 1000 * 60 * 60;
	public final static long TIME_LEAVE = 1000 * 60 * 30;
	public final static long SPLASH_AD_TIME_LEAVE = 1000 * 60 * 5;
	public final static String register_push_url = "";

	public static int maximumoffavourites = 20;

	public static int lastPlayerStopTime = 0;

	public static boolean isPlayerFromBack = false;
	public static boolean isPlayerFromBackBtn = false;
	public static boolean isPlayerFromHome = false;
	public static boolean isPlayerFromHomeAfterSplash = false;

	public static int needPlayAdWhenBack = -1;

	public static String version_url = "";
	public static String version_message = "";

	private static int device_version_code = 2;
	private static String version = "0.0";

	// function result flag
	public static int XMLPARSE_FAIL = 0;
	public static int XMLPARSE_SUCCESS = 1;
	public static int XMLPARSE_EXCEPTION = 2;

	public static VideoAdInfo adInfo = null;

	public static VideoInfo videoInfo = null;

	/**
	 * Raw map from roll name to an integer; it is null until getVideoAdRollQueue replaces it and
	 * fills six keys with 1.
	 */
	public static HashMap adRollNumQueue;

	/**
	 * Cached "tablet" or "phone"; null means not yet computed.
	 */
	private static String deviceType = null;

	private static final String INHKURL = "http://vdo.mobile.broadcaster.example/2.0/mytvhd/cc.php";

	// Google Ads
	public static String adUnit_dev = "/YOUR_NETWORK_CODE/app.example.dev/";
	public static String adUnit_demo = "/YOUR_NETWORK_CODE/app.example.demo/";
	public static String adUnit_prod = "/YOUR_NETWORK_CODE/app.example.android/";
	/**
	 * Prefix used by setAdPath; it starts as the dev unit, so reassigning it changes every later
	 * ad path.
	 */
	public static String adUnit = adUnit_dev;

	public static String video_token_url = "http://token.broadcaster.example/stream/vod/http/";
	public static String video_token_url_dev = "http://dev.token.broadcaster.example/stream/vod/http/";
	public static String url_device_type = "http://api.mobile.broadcaster.example/checkDeviceType.php?model=";
	// Ads
	public static String video_ad_roll_url = "http://api.ads.broadcaster.example/adtree/video.php?platform=mobile&product=myvod&os=android&dtype=";

	private static final int TIME_OUT = 10000;

	private static Toast Toast;

	public static int adSectionPassed = 0;

	public static int picNo = 0;

	public static boolean fromBackBtn = true;
	
	public static int playCount = 0;
	public static int rollNum = 1;

	/**
	 * Last stream and connection opened by getInputStream, overwritten on each call.
	 */
	private static InputStream is;
	private static HttpURLConnection con;

	/**
	 * Requests a stream token feed and returns one of three things: the parsed first non-empty
	 * line of the body, a {"error":"forbidden"} object on HTTP 403, or null when the request, the
	 * read or the parse fails. It blocks on the network, so Android requires it to run off the
	 * main thread.
	 */
	public static JSONObject getTokenVideoPath(String _feed, String _timestamp,
			String _t, boolean isLive) {

		String mod_feed = "";
		// Non-live feeds get the timestamp and an app name as query parameters; live feeds are
		// first moved to the dev token host with the /export segment removed, then get only the
		// timestamp.
		if (!isLive) {
			mod_feed = _feed + "?feed&time=" + _timestamp + "&app=" + "videozone";
		} else {
			mod_feed = _feed.replace("token.broadcaster.example", "dev.token.broadcaster.example");
			mod_feed = mod_feed.replace("/export", "");
			mod_feed = mod_feed + "?feed&time=" + _timestamp;
		}

		// send to server and get the json
		HttpClient hc = new DefaultHttpClient();
		HttpGet get = new HttpGet(mod_feed);

		String result = "";
		JSONObject object = null;

		Map<String, String> params = new HashMap<String, String>();

		try {
			getJsonObjectFromMap(params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// send HTTP request
		HttpResponse rp;
		try {
			get.setHeader("Accept", "application/json");
			get.setHeader("Content-type", "application/json");
			// The caller's token value travels in a custom "t" header rather than in the URL.
			get.setHeader("t", _t);
			rp = hc.execute(get);
			// read HTTP response
			try {
				// On 403, result is never filled, so the parse below fails and is caught, leaving
				// this forbidden object as the return value.
				if (rp.getStatusLine().getStatusCode() != 403) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(rp.getEntity().getContent()));
					String line = "";
					// first non-empty line holds the JSON
					while ((line = in.readLine()) != null) {
						if (line.equals(""))
							continue;
						result = line;

						break;
					}

					in.close();
				} else {
					object = new JSONObject();
					object.put("error", "forbidden");
				}
			} catch (Exception ex) {
				// A failed read nulls result, which skips the parse and returns null.
				result = null;
			}
		} catch (Exception ex) {
			// object is still null here, because the request failed before any response was seen.
			return object;
		}

		try {
			if (result != null)
				object = new JSONObject(result);
		} catch (Exception ex) {

		}

		return object;
	}

	/**
	 * Copies each entry into a JSONObject; keys and values are cast to String, so any other type
	 * throws ClassCastException, and an empty map yields {}.
	 */
	private static JSONObject getJsonObjectFromMap(Map params)
			throws JSONException {

		Iterator iter = params.entrySet().iterator();
		JSONObject holder = new JSONObject();
		// copy every entry into the JSON object
		while (iter.hasNext()) {

			Map.Entry pairs = (Map.Entry) iter.next();

			// enter key
			String key = (String) pairs.getKey();
			// enter value
			String value = (String) pairs.getValue();
			holder.put(key, value);
		}

		return holder;
	}

	/**
	 * Posts the path and time tag as a form-encoded body to a history endpoint under the login id;
	 * the response and every exception are ignored, so the caller gets no sign of failure.
	 */
	public static void pushResumeTimeToServer(Context cxt, String path,
			String _timeStr) {
		String login_id = "sample_user";

		if (login_id != null) {

			HttpClient hc = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://mytv.broadcaster.example/api/history/"
					+ login_id);

			// append parameter to post
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("path", path));
			nvps.add(new BasicNameValuePair("timetag", _timeStr));

			try {
				post.setEntity(new UrlEncodedFormEntity(nvps));

				// send HTTP request
				hc.execute(post);
			} catch (Exception ex) {

			}
		}

	}

	// always reports being in Hong Kong
	public static int checkInHK(Context context) {
		return 1;
	}

	/**
	 * Parses with the Date(String) constructor, which throws IllegalArgumentException on text it
	 * cannot read; returns epoch milliseconds.
	 */
	public static long getTime(String timeString) {
		Date date = new Date(timeString);

		return date.getTime();
	}

	// parses strings like "1h2m3s" into milliseconds
	public static long getHistoryTime(String timeString) {
		long time = 0;

		// Each part is optional. For "1h2m3s": h adds 3,600,000; m reads "2" between h and m for
		// 120,000; s reads "3" after the later of the two for 3,000; total 3,723,000. A
		// non-numeric piece throws NumberFormatException.
		int h_pos = timeString.indexOf('h');
		if (h_pos != -1) {
			int h_int = Integer.valueOf(timeString.substring(0, h_pos));
			time += h_int * 60 * 60 * 1000;
		}

		int m_pos = timeString.indexOf('m');
		if (m_pos != -1) {
			// With no h, h_pos is -1, so the minutes start at index 0; for example, "5m" gives
			// 300,000.
			int m_int = Integer.valueOf(timeString.substring(h_pos + 1, m_pos));
			time += m_int * 60 * 1000;
		}

		int s_pos = timeString.indexOf('s');
		if (s_pos != -1) {
			// Math.max picks whichever of h and m is present, so "2h30s" reads "30" after the h;
			// with neither, -1+1 starts at 0.
			int s_int = Integer.valueOf(timeString.substring(Math.max(h_pos, m_pos) + 1, s_pos));
			time += s_int * 1000;
		}

		return time;
	}

	/**
	 * Parses a yyyyMMdd string to epoch milliseconds at local midnight; returns 0 when parsing
	 * fails.
	 */
	public static long getOnair_episode_Time(String onair_episode_no) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		long l = 0;

		try {
			Date d = sdf.parse(onair_episode_no);
			l = d.getTime();
		} catch (ParseException ex) {

		}
		return l;

	}
	
	/**
	 * Same contract for yyyy-MM-dd HH:mm:ss text: epoch milliseconds, or 0 on a parse failure.
	 */
	public static long getLast_viewed_Time(String last_view) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long l = 0;

		try {
			Date d = sdf.parse(last_view);
			l = d.getTime();
		} catch (ParseException ex) {
		}
		return l;

	}
	
	/**
	 * Reformats a yyyy-MM-dd HH:mm:ss stamp to yyyy.MM.dd, dropping the time; input that
	 * getLast_viewed_Time cannot parse (result 0) comes back unchanged.
	 */
	public static String getLast_viewed(String datetime) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

		long time = getLast_viewed_Time(datetime);
		if (time != 0) {
			String nowTime = format.format(new Date(time));
			datetime = nowTime;
		}

		return datetime;

	}

	/**
	 * Two-digit padding for clock parts: 7 gives "07", 42 gives "42", 125 stays "125", and zero or
	 * any negative gives "00".
	 */
	private static String zeroOutNumber(int _number) {
		if (_number > 0) {
			return _number < 10 ? ("0" + _number) : Integer.toString(_number);
		}

		return "00";
	}

	/**
	 * Splits milliseconds by integer division, and hours are not wrapped at 24. For 3,723,000: hr
	 * is 1, min is 62 % 60 = 2 and sec is 3,723 % 60 = 3, giving "01:02:03".
	 */
	public static String castToReadableTime(int milSec) {
		int hr_divider = 1000 * 60 * 60;
		int min_divider = 1000 * 60;

		int hr = milSec / hr_divider;
		int min = (milSec / min_divider) % 60;
		int sec = (milSec / 1000) % 60;

		return zeroOutNumber(hr) + ":" + zeroOutNumber(min) + ":"
				+ zeroOutNumber(sec);
	}

	// calculate program time
	public static String countTime(long millis) {
		
		// A duration, not a time of day: hours, minutes and seconds by arithmetic.
		String timeText = castToReadableTime((int) millis);
		
		// A duration under an hour loses its hour part: 125,000 ms gives "00:02:05", trimmed to
		// "02:05".
		if(timeText.startsWith("00:"))
			timeText = timeText.substring(3, timeText.length()) ;

		return timeText;

	}

	/**
	 * Same split as castToReadableTime with unit letters added: 3,723,000 gives "01h:02m:03s".
	 */
	public static String castToReadableTimeString(int milSec) {
		int hr_divider = 1000 * 60 * 60;
		int min_divider = 1000 * 60;

		int hr = milSec / hr_divider;
		int min = (milSec / min_divider) % 60;
		int sec = (milSec / 1000) % 60;

		return zeroOutNumber(hr) + "h" + ":" + zeroOutNumber(min) + "m" + ":"
				+ zeroOutNumber(sec) + "s";
	}
	
	
	
	/**
	 * Produces the same output as castToReadableTime.
	 */
	public static String castToReadableTimeString2(int milSec) {
		int hr_divider = 1000 * 60 * 60;
		int min_divider = 1000 * 60;

		int hr = milSec / hr_divider;
		int min = (milSec / min_divider) % 60;
		int sec = (milSec / 1000) % 60;

		return zeroOutNumber(hr) + ":" + zeroOutNumber(min) + ":"
				+ zeroOutNumber(sec);
	}

	/**
	 * Masking with 0xFF makes each byte 0 to 255, and a single hex digit gets a leading 0, so each
	 * byte becomes two uppercase hex characters (0x0a gives "0A"); a 20-byte SHA-1 digest yields
	 * 40.
	 */
	private static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else {
				hs = hs + stmp;
			}
		}
		return hs.toUpperCase();
	}

	/**
	 * Collects the current tag's attributes into a name-to-value map, logging each one.
	 */
	private static Map<String, String> getAttributes(XmlPullParser parser)
			throws Exception {

		int acount = parser.getAttributeCount();
		// getAttributeCount returns -1 when the parser is not on a start tag, which leads to the
		// exception below; a tag with no attributes yields an empty map.
		if (acount != -1) {
			Log.d("ATTRIBUTE", "Attributes for [" + parser.getName() + "]");

			Map<String, String> attrs = new HashMap<String, String>(acount);
			for (int x = 0; x < acount; x++) {
				Log.d("ATTRIBUTE", "\t[" + parser.getAttributeName(x) + "]=["
						+ parser.getAttributeValue(x) + "]");
				attrs.put(parser.getAttributeName(x), parser.getAttributeValue(x));
			}
			return attrs;
		}

		throw new Exception("Required entity attributes missing");
	}

	/**
	 * Opens the URL and returns a buffered stream over the response, or null when opening or
	 * reading fails; on success the connection is not disconnected here.
	 */
	private static InputStream getInputStream(String url) {
		InputStream is = null;
		URL url_obj;
		try {
			url_obj = new URL(url);
			con = (HttpURLConnection) url_obj.openConnection();
			try {
				Util.is = new BufferedInputStream(con.getInputStream());
				is = Util.is;
			} catch (Exception e) {
				Util.is.close();
				con.disconnect();
				is = null;
			}

		} catch (Exception e1) {

			con.disconnect();
			is = null;
		}

		return is;
	}
	
	/**
	 * Computes the diagonal in inches from pixels over dpi on each axis, then truncates it: a 3 by
	 * 4 inch screen gives 5, and a 6.9 inch one gives 6. Any failure, including a null context,
	 * returns 0.
	 */
	public static int getScreenSize(final Context context){
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			return (int) size;
		} catch (Throwable t) {
			return 0;
		}

	}
	
	/**
	 * Joins two path parts with exactly one separator at the join: "a/"+"b", "a"+"/b" and "a"+"b"
	 * all give "a/b".
	 */
	public static String makePath(String path1, String path2) {
		if (path1.endsWith(File.separator) && !path2.startsWith(File.separator))
			return path1 + path2;

		if (!path1.endsWith(File.separator) && path2.startsWith(File.separator))
			return path1 + path2;

		// Both sides have a separator, so path1's trailing one is cut: "a/"+"/b" gives "a/b".
		if (path1.endsWith(File.separator) && path2.startsWith(File.separator))
			return path1.substring(0, path1.lastIndexOf(File.separator))
					+ path2;

		return path1 + File.separator + path2;
	}

	/**
	 * Ensures a leading separator: "x" becomes "/x", and "/x" is returned as is.
	 */
	public static String makePath(String path1) {
		if (!path1.startsWith(File.separator))
			return File.separator + path1;
		else
			return path1;
	}
	
	/**
	 * Builds an ad request whose network extras carry the app name, the given ad type and the
	 * cached device type ("tablet" or "phone").
	 */
	public static PublisherAdRequest getAdRequest(String adtype) {
        Bundle bundle = new Bundle();
        bundle.putString("appname", "news");
        bundle.putString("adtype", adtype);
        bundle.putString("dtype", Util.getDeviceType(""));

        return new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build();
    }

    /**
     * Chooses the banner size from the device type: 768x90 on tablets, 320x50 otherwise. The
     * return type is Object, so callers must cast to AdSize.
     */
    public static Object getAdSize() {
        if (Util.getDeviceType("").equalsIgnoreCase("tablet")) {
            return new AdSize(768, 90);
        } else {
            return new AdSize(320, 50);
        }
    }
    
    /**
     * Prefixes the path with the current adUnit.
     */
    public static String setAdPath(String path){
    	return adUnit + path;
    }

	// get device type: tablet or phone, judged by screen diagonal
	public static String getDeviceType(String _prefix) {
		// Computed once per process; later calls reuse it, so a context assigned after the first
		// call has no effect.
		if (deviceType == null) {
			// check the screen size, 7" is feasible
			double screen = Util.getScreenSize(context);
			// Because getScreenSize truncates, 6.5 acts as 7: a 6.9 inch diagonal becomes 6 and
			// counts as a phone.
			deviceType = (screen >= 6.5) ? "tablet" : "phone";
		}

		return _prefix + deviceType;
	}
	
	/**
	 * Height comes first, as heightPixels x widthPixels; for example, "1920x1080" on a portrait
	 * display with those pixels.
	 */
	public static String getDeviceScreenSize(Context context) {
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();


		return dm.heightPixels + "x" + dm.widthPixels;
		
	}
	
	/**
	 * Asks a lookup service for the type of a model and brand, sent URL-encoded as model_brand;
	 * returns the JSON "type" field, or null on any network, JSON or missing-key failure.
	 */
	public static String getDeviceTypeFromDB(String model, String brand) {
		String encoded_str = "";
		try {
			encoded_str = url_device_type + URLEncoder.encode(model, "UTF8")
					+ "_" + URLEncoder.encode(brand, "UTF8");
		} catch (Exception e) {
			// If encoding throws, the raw values are sent instead.
			encoded_str = url_device_type + model + "_" + brand;
		}
		// send to server and get the json
		HttpClient hc = new DefaultHttpClient();
		HttpGet get = new HttpGet(encoded_str);

		String result = null;
		// send HTTP request
		HttpResponse rp;
		try {
			rp = hc.execute(get);
			HttpEntity httpEntity = rp.getEntity();
			String output = EntityUtils.toString(httpEntity);
			JSONObject jObject = new JSONObject(output);
			result = jObject.getString("type");
		} catch (Exception ex) {

		}
		return result;
	}

	/* This method is to translate channel codes to channel tokens */
	public static String parseChannelCode(String _channelCode) {
		// Codes are split on commas and matched case-insensitively; tokens are joined with no
		// separator and unknown codes are dropped, so "a,J,X" gives "chhdjchjade".
		String[] channelCode_list = _channelCode.split(",");

		String result = "";
		for (int c = 0; c < channelCode_list.length; c++) {
			if (channelCode_list[c].equalsIgnoreCase("A"))
				result += "chhdj";
			else if (channelCode_list[c].equalsIgnoreCase("B"))
				result += "chj2";
			else if (channelCode_list[c].equalsIgnoreCase("J"))
				result += "chjade";
			else if (channelCode_list[c].equalsIgnoreCase("P"))
				result += "chpearl";
		}

		return result;
	}
	
	
	/**
	 * Hashes the bytes of s in the platform default charset and returns 40 uppercase hex
	 * characters, or an empty string if SHA-1 is unavailable.
	 */
	public static String sha_1_encrypt(String s) {
		String s1;
		MessageDigest messagedigest;

		s1 = "";
		try {
			messagedigest = MessageDigest.getInstance("SHA-1");
			messagedigest.update(s.getBytes());
		} catch (Exception ex) {
			return s1;
		}
		s1 = byte2hex(messagedigest.digest());

		return s1;
	}

	/**
	 * Replaces adRollNumQueue with a new map before the reset, because the reset writes into it
	 * and it is null until the first call; the caller's map keeps any keys other than the six that
	 * are set.
	 */
	public static void getVideoAdRollQueue(HashMap<String, Object> _queue) {
		// clear first
		adRollNumQueue = new HashMap<String, Object>();

		// reset the queue
		setAdRollNumQueueToDefault(_queue);

	}

	/**
	 * Sets the six roll keys to 1 in both the caller's map and adRollNumQueue, overwriting earlier
	 * values.
	 */
	private static void setAdRollNumQueueToDefault(
			HashMap<String, Object> _queue) {
		_queue.put("preroll", 1);
		_queue.put("midroll1", 1);
		_queue.put("midroll2", 1);
		_queue.put("midroll3", 1);
		_queue.put("general", 1);
		_queue.put("live", 1);

		adRollNumQueue.put("preroll", 1);
		adRollNumQueue.put("midroll1", 1);
		adRollNumQueue.put("midroll2", 1);
		adRollNumQueue.put("midroll3", 1);
		adRollNumQueue.put("general", 1);
		adRollNumQueue.put("live", 1);
	}

}
