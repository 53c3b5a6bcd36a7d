package com.cydara.tvbweekly.zone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.cydara.standin.ApiServer;
import com.cydara.tvbweekly.zone.activity.LoadingPageActivity;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.download.service.NewBackgroundDownloadService;
import com.google.android.gms.ads.AdActivity;
import com.cydara.util.manager.IOManager;
import com.cydara.util.manager.NetworkConnectivityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

/** Starts the stand-in server on the shipped test content, and waits for the app's threads. */
public final class ZoneTestSupport {

    public static final File CONTENT = new File("src/test/content");

    private ZoneTestSupport() {
    }

    public static ApiServer server() throws Exception {
        return ApiServer.start(CONTENT);
    }

    /** What the device does for the app's startService and bindService: starts the service, hands over its binder. */
    public static NewBackgroundDownloadService bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        NewBackgroundDownloadService service = Robolectric.buildService(NewBackgroundDownloadService.class).create()
                .startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NewBackgroundDownloadService.class), service.onBind(null));
        return service;
    }

    /** Starts the launcher and follows it to the activity it starts; null when it starts none. */
    public static Intent launch() throws Exception {
        // A new process: no update check from an earlier test's run is pending.
        updateChecking().setBoolean(null, false);
        Activity loading = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        idleUntil("the launcher to move on", 10000, () -> shadowOf(loading).peekNextStartedActivity() != null
                || loading.isFinishing() || shownAlert(null) != null);
        return shadowOf(loading).getNextStartedActivity();
    }

    /** The flag that holds an update check as running. */
    public static java.lang.reflect.Field updateChecking() throws Exception {
        java.lang.reflect.Field checking = com.cydara.util.common.Util_Controller.class.getDeclaredField("isUpdateChecking");
        checking.setAccessible(true);
        return checking;
    }

    /** The main screen as the launcher starts it on Wi-Fi, with the download service bound. */
    public static ActivityController<SlidingActivity> startMain() throws Exception {
        server();
        network(ConnectivityManager.TYPE_WIFI, false);
        // The device's task list holds the app's task.
        Application app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, LoadingPageActivity.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        bindDownloadService();
        Intent main = launch();
        return Robolectric.buildActivity(SlidingActivity.class, main).setup();
    }

    public static Bitmap bitmapOf(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The main screen once both issues and their covers have arrived. */
    public static SlidingActivity mainWithIssues() throws Exception {
        SlidingActivity main = startMain().get();
        idleUntil("both covers", 10000, () -> bitmapOf(main.findViewById(R.id.home_page_cover_relativelayout).getBackground()) != null
                && bitmapOf(main.findViewById(R.id.celebrity_page_cover_relativelayout).getBackground()) != null);
        return main;
    }

    /** The app's storage folder joined with path. */
    public static File storage(String path) {
        return new File(IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER, path);
    }

    /**
     * Sets the device's network (type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1: none) and,
     * with notify, sends the connectivity broadcast as the device does.
     */
    public static void network(int type, boolean notify) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(t, t == type ? info : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, t, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        if (notify) {
            // The listener is a process-wide singleton that an earlier test's application may
            // hold: point it at this test's application.
            try {
                java.lang.reflect.Field listening = NetworkConnectivityManager.class.getDeclaredField("isListening");
                listening.setAccessible(true);
                listening.setBoolean(NetworkConnectivityManager.getInstance(), false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            NetworkConnectivityManager.getInstance().startListening(app);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, type < 0));
        }
    }

    /** The latest shown alert (not a progress dialog) with that message (null: any), or null. */
    public static android.app.AlertDialog shownAlert(String message) {
        android.app.AlertDialog latest = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()
                    && (message == null || message.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())))) {
                latest = (android.app.AlertDialog) d;
            }
        }
        return latest;
    }

    /** The next screen the activity has opened, past any interstitial that its splash timer opened meanwhile. */
    public static Intent nextStarted(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        while (i != null && AdActivity.class.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(activity).getNextStartedActivity();
        }
        return i;
    }

    /** The interstitial screen the activity has opened, or null. */
    public static Intent adScreen(Activity activity) {
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (AdActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Shows the interstitial screen over the main screen and closes it, as the device does. */
    public static void closeAd(ActivityController<SlidingActivity> main, Intent ad) {
        main.pause();
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, ad).setup();
        View close = ((android.view.ViewGroup) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        close.performClick();
        screen.pause();
        main.resume();
        screen.stop().destroy();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
