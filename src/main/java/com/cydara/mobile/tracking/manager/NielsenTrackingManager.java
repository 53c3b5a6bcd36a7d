package com.cydara.mobile.tracking.manager;

import android.content.Context;
import android.util.Log;

/**
 * Records the Nielsen measurement events to the log; it stands in for the measurement SDK, which
 * the app does not reference.
 */
public class NielsenTrackingManager {

    private static final String LOG_TAG = "NielsenTracking";

    public static void pageTracking(Context context, String cg, String tl) {
        Log.i(LOG_TAG, "page cg=" + cg + " tl=" + tl);
    }

    public static void videoTracking(Context context, String cg, String event, String tl, int durationSec) {
        Log.i(LOG_TAG, "video " + event + " cg=" + cg + " tl=" + tl + " duration=" + durationSec);
    }
}
