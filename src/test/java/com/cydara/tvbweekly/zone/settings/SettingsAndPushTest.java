/*
 * Robolectric tests that drive the main sliding activity through the settings drawer, the
 * clear-cache dialog, the in-app browser, push opt-in and delivery, the return-from-background
 * update check, back-to-exit and the start-up language, then check the effects in shared
 * preferences, the SQLite store, the Tag Manager data layer, notifications and the process. Three
 * private helpers find drawer rows by their title, press a button on the shown alert, and count
 * table rows. Clicks often post their work to the main looper, so the tests idle it or poll with
 * idleUntil before asserting. Global state a test changes, such as the default locale or the
 * recorded dialogs, is reset inside that test.
 */
package com.cydara.tvbweekly.zone.settings;

import static com.cydara.tvbweekly.zone.ZoneTestSupport.idleUntil;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.mainWithIssues;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.standin.ApiServer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.ZoneTestSupport;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.activity.ZoneBrowserActivity;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.sqlite.helper.MagazineSQLiteHelper;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** The settings drawer, the in-app browser, push, the update check on return, exit and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards;
     * returnFromBackgroundChecksForUpdate serves its version file from it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Reads the data layer of the application's TagManager instance, so an assertion sees the
     * latest value any screen pushed under that key, not only the one just clicked.
     */
    private static DataLayer tags() {
        return TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
    }

    /** The drawer's row whose title is the string. */
    private static View settingRow(SlidingActivity main, int title) {
        // Every position is inflated anew with a null convertView instead of being read from the
        // list's children, so a row is found even when it is not laid out on screen.
        ListView menu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // Titles are compared as strings resolved through the activity, so the match follows
            // the current locale; a missing title ends in the AssertionError below, which names
            // it.
            if (main.getString(title).equals(((TextView) row.findViewById(R.id.setting_left_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + main.getString(title));
    }

    private static void answer(int button) {
        // Clicks the given DialogInterface.BUTTON_* button on the alert ZoneTestSupport reports as
        // shown, then drains the main looper so the click handler's posted work has run before the
        // caller asserts.
        ZoneTestSupport.shownAlert(null).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(Context c, String table) {
        // A new helper opens the same database file the app writes; the cursor is closed each time
        // because idleUntil may call this in many polls.
        Cursor cursor = new MagazineSQLiteHelper(c).getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void settingsDrawerShowsRowsAndSwitchesStoreTheirPreference() throws Exception {
        SlidingActivity main = ZoneTestSupport.startMain().get();
        // This button only starts the drawer; it opens as frames are drawn, not at once.
        main.findViewById(R.id.to_setting_page_button).performClick();
        // The drawer slides in as frames are drawn.
        View screen = main.getWindow().getDecorView();
        // Draws the decor view into an offscreen ARGB bitmap every 50 ms of looper time: 30 frames
        // × 50 ms gives the drawer animation 1.5 s to finish before isDrawerOpen is checked.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.main)).isDrawerOpen(main.findViewById(R.id.left_drawer)));
        // The version row's info text must read "1.0"; the help row below only has to exist, since
        // settingRow throws when it does not.
        assertEquals("1.0", ((TextView) settingRow(main, R.string.setting_page_allow_use_version_on_message)
                .findViewById(R.id.setting_left_info)).getText().toString());
        settingRow(main, R.string.setting_page_help);

        View mobile = settingRow(main, R.string.setting_page_allow_use_3g_title).findViewById(R.id.setting_right_button);
        // The 3G switch starts from the default false; one click must store true and push resID
        // "mobile" with label "on".
        mobile.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("allow_use_3g", false));
        assertEquals("mobile", tags().get("resID"));
        assertEquals("on", tags().get("label"));
        View autoplay = settingRow(main, R.string.setting_page_allow_use_autoplay_on_message).findViewById(R.id.setting_right_button);
        // Autoplay is read with a default of true, so false proves the click wrote the off state,
        // and the pushed label follows it to "off".
        autoplay.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("autoplay", true));
        assertEquals("off", tags().get("label"));

        // A scrolled list hands the switch's row back for other settings: each shows its own.
        ListView menu = main.findViewById(R.id.left_drawer);
        // The 3G row is passed back as convertView for every position; each bound view must show
        // that position's own title, not the title left over from the 3G row.
        View reused = settingRow(main, R.string.setting_page_allow_use_3g_title);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            assertEquals(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.setting_left_title)).getText(),
                    ((TextView) menu.getAdapter().getView(i, reused, menu).findViewById(R.id.setting_left_title)).getText());
        }
    }

    @Test
    public void clearCacheAsksThenEmptiesStoreAndFlagsAndAsksAgain() throws Exception {
        SlidingActivity main = mainWithIssues();
        // All three download flags are set true so the test can see that clearing resets each of
        // them.
        for (String flag : new String[] {"started_zone_download", "zone_download_flag", "celebrity_download_flag"}) {
            SharedPreferenceUtil.setBoolean(main, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, flag, true);
        }
        settingRow(main, R.string.setting_page_clear_cache_title).performClick();
        // Cancelling must leave both stored issues and the "home" storage folder in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(main, "magazine"));
        assertTrue(storage("home").exists());

        // The server is fetched before confirming so its request log is in hand when the cleared
        // app asks for data again.
        ApiServer server = ZoneTestSupport.server();
        settingRow(main, R.string.setting_page_clear_cache_title).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(main, "magazine"));
        // storage("") is the storage root, so the whole folder tree must be gone, not just "home".
        assertFalse(storage("").exists());
        for (String flag : new String[] {"started_zone_download", "zone_download_flag", "celebrity_download_flag"}) {
            // The read default is true, so each false shows the flag was written false rather than
            // removed.
            assertFalse(flag, SharedPreferenceUtil.getBoolean(main, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, flag, true));
        }
        // Clearing makes the app fetch the video list and the zone config again; the emptied video
        // table then fills with the three served videos.
        idleUntil("the new requests", 5000, () -> server.requests.contains("/video.json") && server.requests.contains("/zone/config.php"));
        // The emptied video table holds the list asked for again.
        idleUntil("the new list", 5000, () -> rows(main, "magazine_video") == 3);
    }

    @Test
    public void aboutOpensTheBrowserAndBackComesHomeWithoutSplash() throws Exception {
        ActivityController<SlidingActivity> controller = ZoneTestSupport.startMain();
        SlidingActivity main = controller.get();
        // The first splash, once the ad configuration has come, is out of the way.
        idleUntil("the first splash", 10000, () -> ZoneTestSupport.adScreen(main) != null);
        // The splash is closed through the ad activity intent so the later check for a second
        // splash starts with none showing.
        ZoneTestSupport.closeAd(controller, new Intent(main, com.google.android.gms.ads.AdActivity.class));
        settingRow(main, R.string.setting_page_about).performClick();
        // The about row starts the browser activity with the page URL in the "url" extra; the test
        // then builds that activity from the same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("http://api.magazine.example/static/aboutus.html", intent.getStringExtra("url"));
        // Main is paused and stopped before the browser is built, in the order the system uses
        // when one screen covers another.
        controller.pause().stop();
        ActivityController<ZoneBrowserActivity> browser = Robolectric.buildActivity(ZoneBrowserActivity.class, intent).setup();
        ViewGroup container = browser.get().findViewById(R.id.in_app_browser_container);
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("http://api.magazine.example/static/aboutus.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("set/about", tags().get("scnName"));
        // The browser's back button must finish it, not open anything else.
        browser.get().findViewById(R.id.back_button).performClick();
        assertTrue(browser.get().isFinishing());
        // Pausing the browser, bringing main back, then stopping and destroying the browser
        // follows the system's order for a return; the 3 s idle gives any splash timer time to
        // fire, and none may appear.
        browser.pause();
        controller.restart().start().resume();
        browser.stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ZoneTestSupport.adScreen(main));
    }

    @Test
    public void pushOptInIsAskedOnceAndRegistrationStoresTheToken() throws Exception {
        SlidingActivity main = ZoneTestSupport.startMain().get();
        // The first start must ask about push; declining stores enable_push_notification false,
        // and the read default of true shows the value was written.
        AlertDialog ask = pushQuestion();
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("enable_push_notification", true));
        // Clears the record of shown dialogs so the lookup for the second activity sees only
        // dialogs it opened.
        ShadowDialog.reset();
        Robolectric.buildActivity(SlidingActivity.class).setup();
        assertNull(pushQuestion());
        // A later start does not ask again, yet registration still runs and stores a non-empty
        // push_token although push was declined.
        idleUntil("the push token", 5000, () -> !SharedPreferenceUtil.getString(main,
                SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "push_token", "").isEmpty());
    }

    private static AlertDialog pushQuestion() {
        // Finds the shown alert whose message is the push opt-in string.
        return ZoneTestSupport.shownAlert(RuntimeEnvironment.getApplication().getString(R.string.turn_on_push_notification));
    }

    private static Intent push(String args) {
        // Builds a broadcast in the shape of a C2DM receive intent for the app's package and
        // category; "msg" becomes the notification text and "args" carries the JSON payload.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cydara.tvbweekly.zone")
                .setPackage("com.cydara.tvbweekly.zone").putExtra("msg", "New issue out").putExtra("args", args);
    }

    @Test
    public void pushShowsNotificationThatOpensItsTab() throws Exception {
        ActivityController<SlidingActivity> controller = ZoneTestSupport.startMain();
        Application app = RuntimeEnvironment.getApplication();
        // The sender is the push service, which holds the permission the receiver asks for.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // With push turned off in preferences, a valid payload must post no notification.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_push_notification", false).commit();
        app.sendBroadcast(push("{\"PageID\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_push_notification", true).commit();
        // With push on, an "args" value that is not JSON posts nothing; only the valid payload
        // posts exactly one notification.
        app.sendBroadcast(push("not json"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
        app.sendBroadcast(push("{\"PageID\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New issue out", shadowOf(n).getContentText().toString());
        // The notification's content intent carries PageID from the payload as target_page, "1"
        // here.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("1", open.getStringExtra("target_page"));
        // The running main screen gets the tap's intent between pause and resume.
        controller.pause().newIntent(open).resume();
        // The intent is delivered to the running activity between pause and resume, and PageID "1"
        // must move the pager to item 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.guidePages)).getCurrentItem());
    }

    @Test
    public void returnFromBackgroundChecksForUpdate() throws Exception {
        ActivityController<SlidingActivity> controller = ZoneTestSupport.startMain();
        // The checks that each screen's start schedules run while the app is in front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A new folder serves version.json with latest "2.0" and the message "Please update",
        // replacing the content the earlier start-up checks used.
        File content = temp.newFolder();
        Files.write(new File(content, "version.json").toPath(),
                "{\"latest\": \"2.0\", \"url\": \"http://update.example/new.apk\", \"message\": \"Please update\"}".getBytes());
        ApiServer.start(content);
        // The process list now reports the app as cached instead of in the foreground, which is
        // the state the stop and restart below run under.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.cydara.tvbweekly.zone", 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The update dialog is found by the served message text, and its positive button is
        // pressed once it shows.
        idleUntil("the update dialog", 5000, () -> ZoneTestSupport.shownAlert("Please update") != null);
        ZoneTestSupport.shownAlert("Please update").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ZoneTestSupport.server();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        SlidingActivity main = ZoneTestSupport.startMain().get();
        // Seeds the last back-press time with a small value so the first press is not taken as the
        // second of a pair.
        SharedPreferenceUtil.setLong(main, SlidingActivity.TVBZONE_SHARE_NAME, SlidingActivity.RECEND_TIME, 42);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only shows the confirm toast and leaves the activity running.
        assertEquals(main.getString(R.string.confrim_quit_message_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press finishes the activity, kills the process and writes the stored time
        // back to 0; the read default is 1, so the 0 was written.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(0, SharedPreferenceUtil.getLong(main, SlidingActivity.TVBZONE_SHARE_NAME, SlidingActivity.RECEND_TIME, 1));
    }

    @Test
    public void languagePreferenceSetsTheLocaleAtStart() throws Exception {
        // Locale.setDefault is JVM-wide, so the starting value is restored in finally to keep
        // later tests unaffected.
        Locale before = Locale.getDefault();
        try {
            ZoneApplication app = (ZoneApplication) RuntimeEnvironment.getApplication();
            // LANGUAGE 1 must set simplified Chinese both as the default locale and in the
            // resources configuration when onCreate runs again.
            SharedPreferenceUtil.setInteger(app, "TVB_ZONE", "LANGUAGE", 1);
            app.onCreate();
            assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
            assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
            // Storing 7 and running onCreate again must give traditional Chinese as the default
            // locale.
            SharedPreferenceUtil.setInteger(app, "TVB_ZONE", "LANGUAGE", 7);
            app.onCreate();
            assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
        } finally {
            Locale.setDefault(before);
        }
    }
}
