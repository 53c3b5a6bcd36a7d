/*
 * Builds service URLs from a host chosen by ConfigConstants.APP_EVN and PORT. The issue and
 * download URLs are fixed when the class initialises. The ad-config and update URLs are chosen on
 * every call.
 */
package com.cydara.tvbweekly.zone.api.constant;

public class URLConstants {
	public static String PROD_HOST_NAME = "api.prod.example";
	public static String DEV_HOST_NAME = "api.dev.example";

	public static int PORT = 80;

	public static String LATEST_ISSUE_URL = "http://" + getHostName() + ":"
			+ PORT + "/overview.json";

	public static String LATEST_ISSUE_VIDEO_URL = "http://" + getHostName()
			+ ":" + PORT + "/video.json";

	public static String MARKET_URL = "https://play.google.com/store/apps/details?id=com.cydara.tvbweekly.zone";

	public static final String DEV_AD_CONFIG_URL = "http://ads-api.example/zone/config.php?os=android";
	public static final String PROD_AD_CONFIG_URL = "http://ads-api.example/zone/config.php?os=android";

	public static String getAdConfigUrl() {
		if (ConfigConstants.APP_EVN.equals(ConfigConstants.PROD)) {
			return PROD_AD_CONFIG_URL;
		}
		return DEV_AD_CONFIG_URL;
	}

	/*
	 * AD UNIT
	 */
	public static String AD_UNIT = "/7299/app.zone.android.tvb";

	/*
	 * Download url
	 */
	public static final String RESOURCE_PARAM = "resource=";
	/**
	 * These prefixes form query pairs appended after DOWNLOAD_URL, which already ends in "?".
	 */
	public static final String TOKEN_PARAM = "token=";
	public static final String TS_PARAM = "ts=";
	public static String DOWNLOAD_URL = "http://" + getHostName() + ":" + PORT
			+ "/download.php?";

	/*
	 * update
	 */

	public static String DEV_SERVER_UPDATEURL = "http://update.example/platform/version.php";
	public static String PROD_SERVER_UPDATEURL = "http://update.example/platform/version.php";

	private static String getServerUpdateUrl() {
		if (ConfigConstants.APP_EVN.equals(ConfigConstants.PROD)) {
			return PROD_SERVER_UPDATEURL;
		}
		return DEV_SERVER_UPDATEURL;
	}

	public static String getUpdateAPI(String appVersion, int OsVersion,
			String language, String product, String env, String platform) {
		// Parameters are concatenated without encoding, and "-hk" is appended to the language, so
		// "zh" becomes "lang=zh-hk".
		String updateapi = getServerUpdateUrl() + "?product=" + product
				+ "&env=" + env + "&platform=" + platform + "&lang=" + language
				+ "-hk" + "&app_version=" + appVersion + "&os_version="
				+ OsVersion;

		// Prints the full URL to standard output on every call.
		System.out.println("updateapi===" + updateapi);
		return updateapi;
	}

	public String placeholder = "";

	private static String getHostName() {
		if (ConfigConstants.APP_EVN.equals(ConfigConstants.PROD)) {
			return PROD_HOST_NAME;
		}
		return DEV_HOST_NAME;
	}

}
