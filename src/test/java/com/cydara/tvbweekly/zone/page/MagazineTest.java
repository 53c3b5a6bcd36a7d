/*
 * Tests the magazine's two cover tabs, how each cover shows its issue with or without a network,
 * and the page reader opened from the zone cover. mainWithIssues() supplies a main activity with
 * issues loaded. The covers are checked through their views and through the rows stored in the
 * magazine table. In the reader tests, bitmap widths tell the images apart: 60 is a full page, 15
 * is a thumbnail, and 30 is what the offline reader shows for a page it never fetched. The offline
 * tests stop the server and restore it in finally blocks.
 */
package com.cydara.tvbweekly.zone.page;

import static com.cydara.tvbweekly.zone.ZoneTestSupport.bitmapOf;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.idleUntil;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.mainWithIssues;
import static com.cydara.tvbweekly.zone.ZoneTestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.ZoneTestSupport;
import com.cydara.tvbweekly.zone.activity.ContentPageActivity;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.sqlite.helper.MagazineSQLiteHelper;
import com.cydara.tvbweekly.zone.view.ThumbnailGallery;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The two magazine tabs, their offline state, and the page reader. */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

    private static String text(SlidingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The stored issue_description of each row of the type. */
    private static java.util.List<String> storedIssues(SlidingActivity a, String type) {
        // The type is passed as a bound argument. Type "1" holds the zone issue, as the refresh
        // test's description check shows.
        android.database.Cursor c = new MagazineSQLiteHelper(a).getReadableDatabase().rawQuery(
                "SELECT issue_description FROM magazine WHERE type = ?", new String[] {type});
        java.util.List<String> rows = new java.util.ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        return rows;
    }

    @Test
    public void tabsSwitchAndMarkTheirTitle() throws Exception {
        SlidingActivity main = mainWithIssues();
        ViewPager pager = main.findViewById(R.id.guidePages);
        View hd = main.findViewById(R.id.to_hd_page_button);
        // The HD button is hidden on the first tab and shown only on tab 2.
        assertEquals(View.GONE, hd.getVisibility());
        main.findViewById(R.id.text3).performClick();
        ZoneTestSupport.idleUntil("tab 2", 2000, () -> pager.getCurrentItem() == 2);
        assertEquals(View.VISIBLE, hd.getVisibility());
        // The selected tab's background uses topMenu_bg1 and the others use topMenu_bg2, so the
        // colours show which title is marked.
        int selected = main.getResources().getColor(R.color.topMenu_bg1);
        assertEquals(selected, ((ColorDrawable) main.findViewById(R.id.text3).getBackground()).getColor());
        pager.setCurrentItem(1);
        ZoneTestSupport.idleUntil("tab 1", 2000, () -> hd.getVisibility() == View.GONE);
        assertEquals(selected, ((ColorDrawable) main.findViewById(R.id.text2).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.topMenu_bg2),
                ((ColorDrawable) main.findViewById(R.id.text3).getBackground()).getColor());
    }

    @Test
    public void coverPagesShowAndStoreTheServedIssues() throws Exception {
        SlidingActivity main = mainWithIssues();
        assertEquals("Zone Weekly 1217", text(main, R.id.home_page_issue_name));
        // The issue's description lines are shown joined by a newline.
        assertEquals("Cover story: the winter drama\nBehind the scenes", text(main, R.id.home_page_issue_description));
        assertEquals("Celebrity 1210", text(main, R.id.celebrity_page_issue_name));
        assertEquals("Star interview\nFashion week", text(main, R.id.celebrity_page_issue_description));
        assertTrue(storage("home/tvbzone/20261217/1.jpg").isFile());
        assertTrue(storage("home/celebrity/20261210/1.jpg").isFile());
        assertEquals("20261210", PreferenceManager.getDefaultSharedPreferences(main).getString("celebrity_issue_number", ""));
        assertEquals(1, storedIssues(main, "1").size());
        // One row of each type after the first load.
        assertEquals(1, storedIssues(main, "2").size());
    }

    @Test
    public void offlinePagesShowStoredIssueThenRefreshWhenOnline() throws Exception {
        SlidingActivity first = mainWithIssues();
        first.finish();
        // Clearing the zone issue in the shared ZoneManager makes the new activity rely on what
        // the first activity stored.
        ZoneManager.getInstance().setLatestZone(null, ZoneManager.MEDLE_ZONE_TAG);
        ZoneTestSupport.network(-1, false);
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        idleUntil("the stored cover", 10000, () -> bitmapOf(main.findViewById(R.id.home_page_cover_relativelayout).getBackground()) != null);
        assertEquals("Zone Weekly 1217", text(main, R.id.home_page_issue_name));
        assertEquals("Cover story: the winter drama\nBehind the scenes", text(main, R.id.home_page_issue_description));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_page_error_message).getVisibility());
        assertEquals("Celebrity 1210", text(main, R.id.celebrity_page_issue_name));

        ZoneTestSupport.network(ConnectivityManager.TYPE_WIFI, true);
        idleUntil("the refresh", 10000, () -> main.findViewById(R.id.home_page_error_message).getVisibility() == View.GONE
                && main.isNetworkResumedRequest);
        assertEquals("Zone Weekly 1217", text(main, R.id.home_page_issue_name));
        // After the refresh, the zone row still holds the served description.
        assertTrue(storedIssues(main, "1").get(0).contains("Behind the scenes"));
    }

    @Test
    public void offlineWithNothingStoredShowsNoNetworkMessage() throws Exception {
        // No mainWithIssues() here, so no issue has been stored before the activity starts without
        // a network.
        ZoneTestSupport.server();
        ZoneTestSupport.bindDownloadService();
        ZoneTestSupport.network(-1, false);
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        idleUntil("the message", 5000, () -> main.findViewById(R.id.home_page_error_message).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.warning_no_network_message_2), text(main, R.id.home_page_error_message));
        // The issue details are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.home_page_issue_information_table_layout).getVisibility());
    }

    /** Opens the reader from the zone cover's quick-preview button. */
    private ContentPageActivity openReader(SlidingActivity main) throws Exception {
        main.findViewById(R.id.home_page_quick_preview_button).performClick();
        Intent intent = ZoneTestSupport.nextStarted(main);
        // The reader is told which issue folder to use.
        assertEquals("tvbzone", intent.getStringExtra("imgDownloadTag"));
        ActivityController<ContentPageActivity> reader = Robolectric.buildActivity(ContentPageActivity.class, intent).setup();
        return reader.get();
    }

    private static void waitForPage(ContentPageActivity reader, int width) throws Exception {
        ImageViewTouch page = reader.findViewById(R.id.readr_page_imageview);
        // Waits until the page view shows a bitmap of the given width, which tells a full page
        // (60) from the placeholder (30).
        idleUntil("the page", 10000, () -> bitmapOf(page.getDrawable()) != null && bitmapOf(page.getDrawable()).getWidth() == width);
    }

    @Test
    public void readerTurnsPagesAndHidesItsControls() throws Exception {
        ContentPageActivity reader = openReader(mainWithIssues());
        waitForPage(reader, 60);
        assertTrue(storage("preview/tvbzone/20261217/1.jpg").isFile());
        View left = reader.findViewById(R.id.content_page_swipe_left_button);
        View right = reader.findViewById(R.id.content_page_swipe_right_button);
        reader.onSingleTap();
        idleUntil("the controls", 2000, () -> right.getVisibility() == View.VISIBLE);
        // On page 1 the single tap shows only the forward control.
        assertFalse(left.getVisibility() == View.VISIBLE);

        reader.onFling(ImageViewTouch.OnFlingListener.Direction.TO_LEFT);
        // The fling goes to page 2 and the button to page 3, the last page. Page 3's file is saved
        // as it is shown.
        right.performClick();
        idleUntil("page 3", 10000, () -> storage("preview/tvbzone/20261217/3.jpg").isFile());
        assertFalse(right.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, left.getVisibility());
        reader.onFling(ImageViewTouch.OnFlingListener.Direction.TO_RIGHT);
        // Flinging back from the last page shows the forward control again.
        assertEquals(View.VISIBLE, right.getVisibility());

        // The controls hide by themselves; the 12-second wait allows for their delay.
        idleUntil("the controls to hide", 12000, () -> right.getVisibility() != View.VISIBLE
                && reader.findViewById(R.id.sliding_drawer).getVisibility() != View.VISIBLE);
        reader.findViewById(R.id.back_button).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void thumbnailStripLabelsAndOpensPages() throws Exception {
        ContentPageActivity reader = openReader(mainWithIssues());
        waitForPage(reader, 60);
        ThumbnailGallery gallery = reader.findViewById(R.id.thumbnail_gallery);
        TextView label = reader.findViewById(R.id.thumbnail_current_page_label);
        idleUntil("the thumbnails", 10000, () -> gallery.getChildCount() > 0
                && bitmapOf(((ImageView) gallery.getChildAt(0).findViewById(R.id.preview_image)).getDrawable()) != null);
        // A fetched thumbnail is 15 pixels wide.
        assertEquals(15, bitmapOf(((ImageView) gallery.getChildAt(0).findViewById(R.id.preview_image)).getDrawable()).getWidth());
        // A thumbnail not fetched yet shows the loading animation.
        assertTrue(((ImageView) gallery.getAdapter().getView(2, null, gallery).findViewById(R.id.preview_image)).getDrawable()
                instanceof android.graphics.drawable.AnimationDrawable);
        gallery.setSelection(1);
        // The label counts from 1, so selection 1 reads 2/3.
        idleUntil("the label", 2000, () -> "2/3".equals(label.getText().toString()));
        // Position 2 opens page 3, which is then saved to storage.
        gallery.performItemClick(gallery.getChildAt(0), 2, 2);
        idleUntil("page 3", 10000, () -> storage("preview/tvbzone/20261217/3.jpg").isFile());
    }

    @Test
    public void readerShowsStoredPagesOfflineAndAPlaceholderForMissingOnes() throws Exception {
        SlidingActivity main = mainWithIssues();
        ContentPageActivity reader = openReader(main);
        // Page 1 is shown while online, so it is stored for the offline reader.
        waitForPage(reader, 60);
        reader.finish();
        ZoneTestSupport.network(-1, false);
        com.cydara.standin.ApiServer.stop();
        try {
            ContentPageActivity offline = openReader(main);
            // The offline reader shows its error message and still shows stored pages.
            assertEquals(View.VISIBLE, offline.findViewById(R.id.error_message).getVisibility());
            waitForPage(offline, 60);
            offline.onFling(ImageViewTouch.OnFlingListener.Direction.TO_LEFT);
            // Page 2 was never fetched, so the reader shows the 30-pixel placeholder.
            waitForPage(offline, 30);
        } finally {
            // Restores the server even when an assertion fails, since it was stopped above.
            ZoneTestSupport.server();
        }
    }
}
