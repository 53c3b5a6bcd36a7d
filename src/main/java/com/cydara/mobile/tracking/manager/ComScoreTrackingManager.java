package com.cydara.mobile.tracking.manager;

import android.content.Context;
import android.util.Log;

/**
 * Records the comScore measurement events to the log; it stands in for the measurement SDK, which
 * the app does not reference. The page view is recorded once per process.
 */
public class ComScoreTrackingManager {

    private static final String LOG_TAG = "ComScoreTracking";
    private static boolean pageTrackingFired = false;

    public static boolean isComScorePageTrackingFired() {
        return pageTrackingFired;
    }

    public static void pageTracking(Context context) {
        Log.i(LOG_TAG, "page view");
        pageTrackingFired = true;
    }

    public static void videoTracking(Context context, String prefix, String category, String type, String label) {
        Log.i(LOG_TAG, "video " + prefix + " category=" + category + " type=" + type + " label=" + label);
    }
}
