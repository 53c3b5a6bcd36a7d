/*
 * Holds app configuration chosen by the mutable APP_EVN switch. Each getter compares APP_EVN with
 * PROD and returns the PROD value on a match; any other value selects the DEV value. The PRE_PROD
 * and UAT hub names, sender ids and connection strings are declared but not read by these getters.
 * The file also defines setting keys for ad placements.
 */
package com.cydara.tvbweekly.zone.api.constant;

import com.cydara.tvbweekly.zone.R;

public class ConfigConstants {
	public static final String APP_NAME = "TvbZone";

	public static final String DEV = "dev";
	public static final String PROD = "prod";
	/**
	 * Read through equals by every getter here and by URLConstants' static initializers, so a
	 * change must happen before URLConstants is first used, and null would throw.
	 */
	public static String APP_EVN = DEV;

	/**
	 * Raw resource ids, returned by getTagGtm for the same environment as getContainerId.
	 */
	public static int DEV_TAG_GTM = R.raw.gtm_nt7d2k;
	public static int PROD_TAG_GTM = R.raw.gtm_wk78dw;
	public static String DEV_CONTAINER_ID = "YOUR_DEV_GTM_CONTAINER_ID";
	public static String PROD_CONTAINER_ID = "YOUR_PROD_GTM_CONTAINER_ID";

	public static String getContainerId() {
		return APP_EVN.equals(PROD) ? PROD_CONTAINER_ID : DEV_CONTAINER_ID;
	}

	public static int getTagGtm() {
		return APP_EVN.equals(PROD) ? PROD_TAG_GTM : DEV_TAG_GTM;
	}

	/**
	 * Only PROD_HUB_NAME and DEV_HUB_NAME are returned by getHubName.
	 */
	public static final String PROD_HUB_NAME = "tvbzone_pro";
	public static final String PRE_PROD_HUB_NAME = "tvbzone_prepro";
	public static final String UAT_HUB_NAME = "tvbzone_uat";
	public static final String DEV_HUB_NAME = "tvbzone_dev";

	public static final String PROD_SENDER_ID = "YOUR_PROD_SENDER_ID"; // prod
	public static final String PRE_PROD_SENDER_ID = "YOUR_PRE_PROD_SENDER_ID"; // prepro
	public static final String UAT_SENDER_ID = "YOUR_UAT_SENDER_ID"; // uat
	public static final String DEV_SENDER_ID = "YOUR_DEV_SENDER_ID"; // dev

	/**
	 * Each string is semicolon-separated Endpoint, SharedAccessKeyName and SharedAccessKey parts;
	 * getConnectionString returns the PROD or DEV one.
	 */
	public static final String PROD_CONNECTION_STRING = "Endpoint=sb://servicebus-prod.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_PROD_SHARED_ACCESS_KEY"; // prod
	public static final String PRE_PROD_CONNECTION_STRING = "Endpoint=sb://servicebus-dev.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_PRE_PROD_SHARED_ACCESS_KEY"; // prepro
	public static final String UAT_CONNECTION_STRING = "Endpoint=sb://servicebus-dev.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_UAT_SHARED_ACCESS_KEY"; // uat
	public static final String DEV_CONNECTION_STRING = "Endpoint=sb://servicebus-dev.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_DEV_SHARED_ACCESS_KEY"; // dev

	public static String getSenderId() {
		return APP_EVN.equals(PROD) ? PROD_SENDER_ID : DEV_SENDER_ID;
	}

	public static String getConnectionString() {
		return APP_EVN.equals(PROD) ? PROD_CONNECTION_STRING
				: DEV_CONNECTION_STRING;
	}

	public static String getHubName() {
		return APP_EVN.equals(PROD) ? PROD_HUB_NAME : DEV_HUB_NAME;
	}

	/**
	 * Setting keys grouped by placement; each group pairs a start key with an interval key, and
	 * the video groups add max, timeout and roll keys.
	 */
	public static final String SPLASH_INTERVAL = "splash_interval";
	public static final String SPLASH_START = "splash_start";

	public static final String BANNER_VIDEO_MAX = "banner_video_max";
	public static final String BANNER_VIDEO_START = "banner_video_every_n_start";
	public static final String BANNER_VIDEO_INTERVAL = "banner_video_every_n_interval";

	public static final String INSTREAM_VIDEO_TIMEOUT = "instream_video_every_n_timeout";
	public static final String INSTREAM_VIDEO_PREROLL = "instream_video_every_n_preroll";
	public static final String INSTREAM_VIDEO_MIDROLL = "instream_video_every_n_midroll";
	public static final String INSTREAM_VIDEO_POSTROLL = "instream_video_every_n_postroll";
	public static final String INSTREAM_VIDEO_INTERVAL = "instream_video_every_n_interval";
	public static final String INSTREAM_VIDEO_START = "instream_video_every_n_start";

	public static final String MINIPOPUP_CELEBRITY_INTERVAL = "minipopup_celebrity_every_n_interval";
	public static final String MINIPOPUP_CELEBRITY_START = "minipopup_celebrity_every_n_start";

	public static final String MINIPOPUP_ZONE_INTERVAL = "minipopup_zone_every_n_interval";
	public static final String MINIPOPUP_ZONE_START = "minipopup_zone_every_n_start";
}
