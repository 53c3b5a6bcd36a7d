/*
 * Picks the player fragment by isLive alone. It sets the bundle, lifecycle listener and tracking
 * controller directly, so they are in place before the fragment creates its view. current, drm,
 * quality and adInsertion don't affect the result. deviceType is a process-wide value set by init
 * that defaults to MOBILE.
 */
package com.cydara.media.fragment;

import android.os.Bundle;

/**
 * Hands out the player fragment for a video: NexStreamingPlayerFragment for VOD,
 * OctoshapePlayerFragment for live.
 */
public class VideoPlayerFactory {

    public enum DeviceType {
        MOBILE, TABLET, STB
    }

    public enum QualityType {
        QUALITY_1080P
    }

    /** PLAIN: no DRM. */
    public enum DrmType {
        PLAIN
    }

    private static DeviceType deviceType = DeviceType.MOBILE;

    public static void init(DeviceType type) {
        deviceType = type;
    }

    public static DeviceType getDeviceType() {
        return deviceType;
    }

    public static BaseVideoPlayerFragment getPlayerInstance(BaseVideoPlayerFragment current, boolean isLive,
            DrmType drm, QualityType quality, boolean adInsertion, Bundle bundle,
            BaseVideoPlayerFragment.TvbPlayerLifeCycleListener lifeCycleListener,
            BaseVideoPlayerFragment.TvbPlayerTrackingController trackingController) {
        // A new fragment is made on each call; current is not reused.
        BaseVideoPlayerFragment player = isLive ? new OctoshapePlayerFragment() : new NexStreamingPlayerFragment();
        player.bundle = bundle;
        player.lifeCycleListener = lifeCycleListener;
        player.trackingController = trackingController;
        return player;
    }
}
