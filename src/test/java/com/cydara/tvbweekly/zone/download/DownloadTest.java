/*
 * Drives the cover page's background download of issue 20261217 through the real buttons, against
 * the test server, and checks the result on disk and in the UI. A complete issue is six files: 3
 * pages, each with a page image and an s_ thumbnail. files() counts the files in the issue folder,
 * and readNow() tells when the cover has switched to its read-now state. The tests cover pausing,
 * mobile-data confirmation, network loss, restarting with partial files, offline reading and
 * clearing the cache. Slow downloads are set through the server's downloadDelayMs so that tests
 * can act while a download is still in progress.
 */
package com.cydara.tvbweekly.zone.download;

import static com.cydara.tvbweekly.zone.ZoneTestSupport.bitmapOf;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.idleUntil;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.mainWithIssues;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.ZoneTestSupport;
import com.cydara.tvbweekly.zone.activity.ContentPageActivity;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;
import com.google.android.gms.tagmanager.TagManager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The zone issue's background download, as the cover page drives it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * A relative path; storage() resolves it under the app's storage, and the same path is used by
     * the reader tests in MagazineTest.
     */
    private static final File ISSUE = new File("preview/tvbzone/20261217");

    private static int files() {
        String[] names = storage(ISSUE.getPath()).list();
        // list() returns null while the folder does not exist, which counts as 0 files.
        return names == null ? 0 : names.length;
    }

    private static boolean readNow(SlidingActivity main) {
        // Both conditions are needed: the preview button's tag is TRUE and the download controls
        // are hidden.
        return Boolean.TRUE.equals(main.findViewById(R.id.home_page_quick_preview_button).getTag())
                && main.findViewById(R.id.home_page_download_ui_components_flipper).getVisibility() == View.GONE;
    }

    private static String progressLabel(SlidingActivity main) {
        return ((TextView) main.findViewById(R.id.home_page_download_progress_label)).getText().toString();
    }

    private static AlertDialog answer(int button) {
        // Takes the alert that is showing and clicks one of its buttons. Idling the main looper
        // afterwards lets the click's handlers run before the test checks anything.
        AlertDialog dialog = ZoneTestSupport.shownAlert(null);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void downloadFetchesEveryPageWithProgressThenReadNow() throws Exception {
        SlidingActivity main = mainWithIssues();
        // Slow enough that the progress and its notification can be seen before the end.
        ZoneTestSupport.server().downloadDelayMs = 100;
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        main.findViewById(R.id.home_page_download_button).performClick();
        boolean[] notified = new boolean[1];
        idleUntil("the progress", 10000, () -> {
            // The flag is collected inside both waits because a notification may be seen during
            // either wait and may be gone by the end.
            notified[0] |= !shadowOf(nm).getAllNotifications().isEmpty();
            // The pattern matches 1% to 99% only, so it waits for a download that has started but
            // not finished; 0% and 100% do not match.
            return progressLabel(main).matches("[1-9][0-9]?%");
        });
        // Child 1 of the flipper is the progress controls while a download is running.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.home_page_download_ui_components_flipper)).getDisplayedChild());
        idleUntil("the download", 20000, () -> {
            notified[0] |= !shadowOf(nm).getAllNotifications().isEmpty();
            return readNow(main);
        });
        assertTrue(notified[0]);
        for (int page = 1; page <= 3; page++) {
            assertTrue(storage(ISSUE + "/" + page + ".jpg").isFile());
            assertTrue(storage(ISSUE + "/s_" + page + ".jpg").isFile());
        }
        // The default passed is true, so this passes only if the flag was stored as false when the
        // download finished.
        assertFalse(SharedPreferenceUtil.getBoolean(main, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_zone_download", true));
    }

    @Test
    public void pauseStopsAndResumeFinishes() throws Exception {
        SlidingActivity main = mainWithIssues();
        ZoneTestSupport.server().downloadDelayMs = 200;
        main.findViewById(R.id.home_page_download_button).performClick();
        idleUntil("a first page", 10000, () -> files() >= 1);
        View pause = main.findViewById(R.id.home_page_pause_and_resume_button);
        pause.performClick();
        // The sleep lets a page already in flight land before the count is taken. The second sleep
        // then checks that no new file arrives while paused.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        int stopped = files();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, files());
        // Fewer than 6 files shows that the pause stopped the download before the end.
        assertTrue(stopped < 6);
        // The same button resumes the download.
        pause.performClick();
        idleUntil("the download", 20000, () -> readNow(main));
        assertEquals(6, files());
    }

    @Test
    public void mobileDataAsksFirst() throws Exception {
        SlidingActivity main = mainWithIssues();
        ZoneTestSupport.network(ConnectivityManager.TYPE_MOBILE, false);
        main.findViewById(R.id.home_page_download_button).performClick();
        // After the user declines, nothing may be written; the 500 ms sleep gives a wrongly
        // started download time to write a file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, files());

        main.findViewById(R.id.home_page_download_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting stores permission to use mobile data, so later downloads need not ask again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("allow_use_3g", false));
        idleUntil("the download", 20000, () -> readNow(main));
        assertEquals(6, files());
    }

    @Test
    public void downloadTappedBeforeTheIssuesHaveLoadedStartsWithoutThem() throws Exception {
        SlidingActivity main = mainWithIssues();
        // As in a new process before the issues' answer.
        for (String issue : new String[] {"latestZone", "latestCelebrity"}) {
            // The static fields are cleared through reflection because the test needs them null.
            java.lang.reflect.Field field = ZoneManager.class.getDeclaredField(issue);
            field.setAccessible(true);
            field.set(null, null);
        }
        main.findViewById(R.id.home_page_download_button).performClick();
        main.findViewById(R.id.celebrity_page_download_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default passed is false, so each check passes only if the tap stored the flag.
        assertTrue(SharedPreferenceUtil.getBoolean(main, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_zone_download", false));
        assertTrue(SharedPreferenceUtil.getBoolean(main, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_celebrity_download", false));
    }

    @Test
    public void networkLossStopsAndReturnResumes() throws Exception {
        SlidingActivity main = mainWithIssues();
        ZoneTestSupport.server().downloadDelayMs = 200;
        main.findViewById(R.id.home_page_download_button).performClick();
        idleUntil("a first page", 10000, () -> files() >= 1);
        // -1 stands for no active network type; the stop is seen as zone_download_flag turning
        // true.
        ZoneTestSupport.network(-1, true);
        idleUntil("the stop", 10000, () -> SharedPreferenceUtil.getBoolean(main,
                SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "zone_download_flag", false));
        int stopped = files();
        assertTrue(stopped < 6);
        // Wi-Fi coming back resumes the download without another tap.
        ZoneTestSupport.network(ConnectivityManager.TYPE_WIFI, true);
        idleUntil("the download", 20000, () -> readNow(main));
        assertEquals(6, files());
    }

    /** Puts the issue's first pages on disk as an earlier run of the app left them. */
    private static void pagesOnDisk(int pages) throws Exception {
        File from = new File(ZoneTestSupport.CONTENT, "files/zone/20261217");
        storage(ISSUE.getPath()).mkdirs();
        for (int page = 1; page <= pages; page++) {
            for (String name : new String[] {page + ".jpg", "s_" + page + ".jpg"}) {
                // REPLACE_EXISTING lets a test call this again with more pages, for example 1 and
                // then 3, without failing on page 1's files.
                Files.copy(new File(from, name).toPath(), storage(ISSUE + "/" + name).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Test
    public void restartShowsStoredProgressOrReadNow() throws Exception {
        SlidingActivity first = mainWithIssues();
        // Marks a download as started, as an earlier run would have left it.
        SharedPreferenceUtil.setBoolean(first, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_zone_download", true);
        first.finish();
        pagesOnDisk(1);
        SlidingActivity partial = mainWithIssues();
        // With one of 3 pages on disk (2 of the 6 files), the cover shows 33%.
        idleUntil("the stored progress", 5000, () -> "33%".equals(progressLabel(partial)));
        partial.finish();
        pagesOnDisk(3);
        // With all 3 pages on disk, the new cover goes straight to read now.
        SlidingActivity complete = mainWithIssues();
        idleUntil("read now", 5000, () -> readNow(complete));
    }

    @Test
    public void readNowShowsEveryPageOffline() throws Exception {
        SlidingActivity main = mainWithIssues();
        main.findViewById(R.id.home_page_download_button).performClick();
        idleUntil("the download", 20000, () -> readNow(main));
        // With no network and the server stopped, every page must come from the downloaded files.
        ZoneTestSupport.network(-1, false);
        com.cydara.standin.ApiServer.stop();
        try {
            main.findViewById(R.id.home_page_quick_preview_button).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            ContentPageActivity reader = Robolectric.buildActivity(ContentPageActivity.class, intent).setup().get();
            ImageViewTouch page = reader.findViewById(R.id.readr_page_imageview);
            idleUntil("page 1", 5000, () -> bitmapOf(page.getDrawable()) != null && bitmapOf(page.getDrawable()).getWidth() == 60);
            for (int n = 2; n <= 3; n++) {
                android.graphics.Bitmap previous = bitmapOf(page.getDrawable());
                reader.onFling(ImageViewTouch.OnFlingListener.Direction.TO_LEFT);
                // Compared by reference to the previous bitmap so that each wait ends only when a
                // new page is shown, not when page 1 is still showing; width 60 is the size of a
                // full page image.
                idleUntil("page " + n, 5000, () -> bitmapOf(page.getDrawable()) != previous
                        && bitmapOf(page.getDrawable()).getWidth() == 60);
            }
        } finally {
            // Runs even when an assertion fails, because the server was stopped above.
            ZoneTestSupport.server();
        }
    }

    @Test
    public void clearCacheRemovesFilesAndResetsTheDownloadButton() throws Exception {
        SlidingActivity main = mainWithIssues();
        main.findViewById(R.id.home_page_download_button).performClick();
        idleUntil("the download", 20000, () -> readNow(main));
        ListView menu = main.findViewById(R.id.left_drawer);
        // The clear-cache row is found by its title text, so a change to the menu's order does not
        // break the test.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (main.getString(R.string.setting_page_clear_cache_title).equals(
                    ((TextView) row.findViewById(R.id.setting_left_title)).getText().toString())) {
                row.performClick();
            }
        }
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(storage(ISSUE.getPath()).exists());
        // Child 0 of the flipper is the plain download button again.
        idleUntil("the download button", 5000, () -> !readNow(main)
                && ((ViewFlipper) main.findViewById(R.id.home_page_download_ui_components_flipper)).getDisplayedChild() == 0);
        // The next tap on the cover's button is a quick preview again.
        main.findViewById(R.id.home_page_quick_preview_button).performClick();
        // After the cache is cleared, the tap is recorded as a quick preview in the data layer's
        // resID.
        assertEquals("quick", TagManager.getInstance(main).getDataLayer().get("resID"));
    }
}
