package com.cydara.tvbweekly.zone.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Counts lifecycle callbacks across every activity in the process. The counters are static, so any
 * class can query visibility without holding an instance.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    // I use four separate variables here. You can, of course, just use two and
    // increment/decrement them instead of using four and incrementing them all.
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The counters restart from zero only once no activity is started any more; an activity
        // that finishes after starting another leaves them counting.
        if (started <= stopped) {
            resumed = 0;
            paused = 0;
            started = 0;
            stopped = 0;
            Log.w("test", "Reset all to 0");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        Log.w("test", "onActivityResumed(): resumed = " + resumed + "paused = " + paused);
        Log.w("test", "onActivityResumed(): application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.w("test", "onActivityPaused(): resumed = " + resumed + "paused = " + paused);
        Log.w("test", "onActivityPaused(): application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.w("test", "application is visible: " + (started > stopped));
    }
    
    /**
     * True while starts outnumber stops. For example, 3 starts and 2 stops means one activity is
     * still started.
     */
    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    /**
     * True while resumes outnumber pauses, so an activity's own pause reads as background once no
     * other activity is resumed.
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
