/*
 * Defines the string keys under which player parameters are put into and read from an Android
 * Bundle, so the code that fills a bundle and the player that reads it agree on the spelling. The
 * keys cover playback source and DRM flags, subtitle and audio choices, watermark and heartbeat
 * switches, programme and episode metadata, ad tags and sequences, Conviva analytics settings, and
 * next-episode details. Only the key text is fixed here. The value type stored under each key is
 * decided by the code that writes and reads it.
 */
package com.cydara.media.constant;

/**
 * Bundle keys for player parameters.
 */
public class BundleKey {
    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String DRM_TYPE = "drm_type";
    public static final String IS_DRM = "is_drm";
    public static final String IS_TTML = "is_ttml";
    public static final String PREVIEW = "preview";
    public static final String SOFTWARE_DECODE = "software_decode";
    public static final String VIDEO_PATH = "video_path";
    public static final String SUBTITLE = "subtitle";
    public static final String DEFAULT_SUBTITLE = "default_subtitle";
    public static final String DURATION = "duration";
    /**
     * The key text is "audio_channel_list", not "audio_channel", so any reader that spells the key
     * by hand must use the longer form.
     */
    public static final String AUDIO_CHANNEL = "audio_channel_list";
    public static final String AUDIO_LANGUAGE = "audio_language";
    public static final String SUBTITLE_LANGUAGE = "subtitle_language";
    public static final String WATERMARK_ENABLE = "watermark_enable";
    public static final String WATERMARK_INTERVAL = "watermark_interval";
    public static final String DEFAULT_QUALITY = "default_quality";
    public static final String HEARTBEAT_ENABLE = "heartbeat_enable";
    public static final String SHARE_ENABLE = "share_enable";
    public static final String BOSS_ID = "boss_id";
    public static final String DEFAULT_DUBBING = "default_dubbing";
    /**
     * ADTAG maps to "ad_tag", which is separate from PREROLL_AD_TAG's "preroll_ad_tag"; the two
     * keys never share a value.
     */
    public static final String ADTAG = "ad_tag";
    public static final String MEMBER_ID = "member_id";
    public static final String PROGRAMME_NAME = "programme_name";
    public static final String EPISODE_NAME = "episode_name";
    public static final String IS_LIVE = "is_live";
    public static final String TITLE = "title";
    public static final String START_TIME = "start_time";
    public static final String BREAK_POINT_LIST = "break_point_list";
    public static final String MEMBER_TOKEN = "member_token";
    /**
     * The stored key text is the upper-case "STORE_FONT", which does not follow the constant's
     * name, so readers should use this constant rather than a typed literal.
     */
    public static final String STORE_FRONT = "STORE_FONT";
    public static final String EPISODE_NUMBER = "episode_number";

    public static final String CHAPTER_MARK_LIST = "chapter_mark_list";
    public static final String PREROLL_AD_TAG = "preroll_ad_tag";

    public static final String ADROLL_SEQUENCE_LIST = "adroll_sequence_list";
    public static final String HLS_VERSION = "hls_version";

    public static final String UUID = "uuid";
    public static final String TEST_CONVIVA = "test_conviva";
    public static final String ENABLE_CONVIVA = "enable_conviva";
    public static final String CONVIVA_CUSTOMER_KEY = "conviva_customer_key";
    public static final String CONVIVA_ASSET_NAME = "conviva_asset_name";
    public static final String CONVIVA_PLAYER_NAME = "conviva_player_name";
    public static final String CONVIVA_VIEWER_ID = "conviva_viewer_id";
    public static final String CONVIVA_TAGS = "conviva_tags";

    public static final String NEXT_EPISODE_THUMBNAIL_URL = "next_episode_thumbnail_url";
    public static final String NEXT_EPISODE_NAME = "next_episode_name";
    public static final String VMX_ENV = "vmx_env";
}
