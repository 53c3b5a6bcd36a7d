/*
 * Robolectric tests of the video tab, VideoActivity and ZonePlayerActivity, using media durations
 * registered in setUp. videoTab starts the main screen, switches to the video tab and waits for
 * the list. open taps a row's thumbnail and builds the VideoActivity the tap starts, and playing
 * reports the player's data source only while it plays. The tests cover list rows, banners and
 * thumbnails, image caches on low memory, the offline list, the quality choice, playback order and
 * tags, pre-roll, full screen on rotation, network loss, and the zone player's wrap-around and
 * auto-advance.
 */
package com.cydara.tvbweekly.zone.video;

import static com.cydara.tvbweekly.zone.ZoneTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.standin.ApiServer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.ZoneTestSupport;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.activity.VideoActivity;
import com.cydara.tvbweekly.zone.activity.ZonePlayerActivity;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.download.ZoneImageDownLoader;
import com.cydara.media.fragment.NexStreamingPlayerFragment;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TimeZone;

/** The video tab and the players. Robolectric's media player plays the served URLs. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        // A fresh process: no video played yet.
        ZoneApplication.videoCount = 0;
        // Registers every served URL, ids 101 to 104 in sd and hd, so the shadow player can
        // prepare it: 101 runs 3,700,000 ms (3700 s, shown as 01:01:40) and the rest 90,000 ms
        // (01:30).
        for (String id : new String[] {"101", "102", "103", "104"}) {
            for (String q : new String[] {"sd", "hd"}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.prod.example/media/" + id + "_" + q + ".m3u8"),
                        new ShadowMediaPlayer.MediaInfo(id.equals("101") ? 3700000 : 90000, 0));
            }
        }
    }

    private static DataLayer tags() {
        return TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
    }

    /** The main screen on the video tab once the list has arrived. */
    private static SlidingActivity videoTab() throws Exception {
        SlidingActivity main = ZoneTestSupport.startMain().get();
        // text3 switches to the video tab; the wait needs pager item 2 and an adapter with at
        // least three rows.
        main.findViewById(R.id.text3).performClick();
        ListView list = main.findViewById(R.id.videolist);
        idleUntil("the video list", 10000, () -> ((ViewPager) main.findViewById(R.id.guidePages)).getCurrentItem() == 2
                && list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        return main;
    }

    private static View row(SlidingActivity main, int position) {
        ListView list = main.findViewById(R.id.videolist);
        // Inflates the position anew with a null convertView, so rows off screen can be checked
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void videoListShowsReadyVideosAndBannersInAnyTimeZone() throws Exception {
        // TimeZone.setDefault is JVM-wide, so the old zone is restored in finally; the release
        // date must still read the same day under Asia/Kolkata.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            SlidingActivity main = videoTab();
            ListView list = main.findViewById(R.id.videolist);
            // 3 ready videos; banners at 1, then appended (start 1, interval 5, max 3).
            assertEquals(6, list.getAdapter().getCount());
            View first = row(main, 0);
            assertEquals("Winter drama trailer", rowText(first, R.id.title));
            // Row 0 is video 101, whose 3,700,000 ms prints as 01:01:40; row 2's 90,000 ms prints
            // as 01:30.
            assertEquals("01:01:40", rowText(first, R.id.duration));
            assertEquals("2026年12月15日", rowText(first, R.id.release_date));
            assertEquals("01:30", rowText(row(main, 2), R.id.duration));
            View banner = row(main, 1);
            assertEquals(View.VISIBLE, banner.findViewById(R.id.item_ad).getVisibility());
            // The banner row holds the ad view as the first child of item_ad; the ad turns visible
            // only once it has loaded.
            PublisherAdView ad = (PublisherAdView) ((android.view.ViewGroup) banner.findViewById(R.id.item_ad)).getChildAt(0);
            idleUntil("the banner", 5000, () -> ad.getVisibility() == View.VISIBLE);
            assertTrue(ad.getAdUnitId().endsWith("/video/banner1"));
            android.widget.ImageView thumbnail = first.findViewById(R.id.thumbnail);
            // The sleep gives the background image loader real time to finish between polls; the
            // decoded thumbnail must come out 64 pixels wide.
            idleUntil("the thumbnail", 10000, () -> {
                Thread.sleep(50);
                return ZoneTestSupport.bitmapOf(thumbnail.getDrawable()) != null;
            });
            assertEquals(64, ZoneTestSupport.bitmapOf(thumbnail.getDrawable()).getWidth());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lowMemoryEmptiesTheImageCachesInUse() throws Exception {
        SlidingActivity main = videoTab();
        row(main, 0);
        // Reads the private memoryCache of the ZoneImageDownLoader singleton by reflection so its
        // size can be checked.
        java.lang.reflect.Field field = ZoneImageDownLoader.class.getDeclaredField("memoryCache");
        field.setAccessible(true);
        LruCache<?, ?> covers = (LruCache<?, ?>) field.get(ZoneImageDownLoader.getInstance());
        // Covers and thumbnails in memory, with no load still going on (none for a second).
        int[] sizes = {-1, -1};
        long[] changed = {0};
        // sizes starts at -1, so the first poll always records a change; the wait ends when both
        // caches hold entries and neither size has changed for over a second.
        idleUntil("covers and thumbnails in memory", 10000, () -> {
            int c = covers.size(), t = ImageLoader.getInstance().getMemoryCache().keys().size();
            if (c != sizes[0] || t != sizes[1]) {
                sizes[0] = c;
                sizes[1] = t;
                changed[0] = System.currentTimeMillis();
            }
            return c > 0 && t > 0 && System.currentTimeMillis() - changed[0] > 1000;
        });
        // One onLowMemory call must empty both the cover cache and the image loader's thumbnail
        // cache.
        main.getApplication().onLowMemory();
        assertEquals(0, covers.size());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
    }

    @Test
    public void videoListOfflineShowsStoredListOrMessage() throws Exception {
        // The server and download service are prepared, then the network is reported as absent
        // before any list is stored, so the tab can only show the no-network message.
        ZoneTestSupport.server();
        ZoneTestSupport.bindDownloadService();
        ZoneTestSupport.network(-1, false);
        SlidingActivity empty = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        empty.findViewById(R.id.text3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(empty.getString(R.string.warning_no_network_message_2),
                ((TextView) empty.findViewById(R.id.video_page_error_message)).getText().toString());
        empty.finish();

        // One online visit stores the list; clearing ZoneManager's latest videos then forces the
        // next offline screen to read the list from the store.
        videoTab().finish();
        ZoneManager.getInstance().setLatestVideos(null);
        ZoneTestSupport.network(-1, false);
        SlidingActivity offline = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        offline.findViewById(R.id.text3).performClick();
        ListView list = offline.findViewById(R.id.videolist);
        idleUntil("the stored list", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        // The stored list shows, row 2 being "Red carpet", and the no-network message stays
        // visible above it.
        assertEquals("Red carpet", rowText(row(offline, 2), R.id.title));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.video_page_error_message).getVisibility());
    }

    @Test
    public void qualityChooserMarksAndStoresTheChoice() throws Exception {
        SlidingActivity main = videoTab();
        // The HD button opens a popup that marks the current choice, HD by default; choosing the
        // common quality stores "SD", swaps the button's background to the SD selector and closes
        // the popup.
        Button hd = main.findViewById(R.id.to_hd_page_button);
        hd.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("√", ((TextView) popup.getContentView().findViewById(R.id.hd_selected)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_conmon_quality).performClick();
        assertEquals("SD", PreferenceManager.getDefaultSharedPreferences(main).getString("video_quality", ""));
        assertEquals(R.drawable.btn_sd_selector, shadowOf(hd.getBackground()).getCreatedFromResId());
        assertFalse(popup.isShowing());
    }

    /** Taps the list's row and starts the player activity that the tap asks for. */
    private static ActivityController<VideoActivity> open(SlidingActivity main, int position) {
        // Taps the thumbnail, idles so the tap's work runs, checks that the started intent targets
        // VideoActivity, and builds that activity through setup.
        row(main, position).findViewById(R.id.item_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = ZoneTestSupport.nextStarted(main);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static VideoActivity play(SlidingActivity main, int position) {
        return open(main, position).get();
    }

    private static NexStreamingPlayerFragment player(VideoActivity activity) {
        // The fragment's player is cast to the concrete fragment so the MediaPlayer under it can
        // be reached.
        return (NexStreamingPlayerFragment) activity.mVideoPlayerFragment.getPlayer();
    }

    /** What the player plays now, or null. */
    private static DataSource playing(VideoActivity activity) {
        // Returns null until playback has started, so idleUntil(playing(...) != null) waits for
        // the video to begin.
        MediaPlayer mp = player(activity).getPlayer();
        return mp.isPlaying() ? shadowOf(mp).getDataSource() : null;
    }

    private static DataSource media(String name) {
        return DataSource.toDataSource("http://api.prod.example/media/" + name + ".m3u8");
    }

    @Test
    public void rowPlaysTheChosenQualityAfterTheMobileDataQuestion() throws Exception {
        SlidingActivity main = videoTab();
        // SD is chosen and the network reports mobile, so a tap first asks about mobile data; only
        // after yes does the landscape player start 102_sd with its title.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("video_quality", "SD").commit();
        ZoneTestSupport.network(ConnectivityManager.TYPE_MOBILE, false);
        row(main, 2).findViewById(R.id.item_thumbnail).performClick();
        AlertDialog question = ZoneTestSupport.shownAlert(main.getString(R.string.confirm_allow_download_via_3g_dialog_message));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = ZoneTestSupport.nextStarted(main);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        idleUntil("the video", 5000, () -> playing(activity) != null);
        assertEquals(media("102_sd"), playing(activity));
        assertEquals("Red carpet", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
    }

    @Test
    public void autoplayAndNextEpisodeTagTheVideoPlaying() throws Exception {
        ApiServer server = ZoneTestSupport.server();
        SlidingActivity main = videoTab();
        VideoActivity activity = play(main, 2);
        idleUntil("video 102", 5000, () -> playing(activity) != null);
        // Video 102 sets videoID in the data layer and sends a tracking hit with t=start and
        // vid=102.
        assertEquals("102", tags().get("videoID"));
        idleUntil("the start hit", 5000, () -> server.trackingHits.stream().anyMatch(q -> q.contains("t=start") && q.contains("vid=102")));
        // 91 s of looper time passes the 90 s video, so autoplay moves on to 104 in the default
        // hd; on that video the next-episode button is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        idleUntil("video 104", 5000, () -> playing(activity) != null && media("104_hd").equals(playing(activity)));
        assertEquals("104", tags().get("videoID"));
        assertEquals(View.GONE, activity.findViewById(R.id.player_next_episode_button).getVisibility());
        activity.findViewById(R.id.player_close_button).performClick();
        assertTrue(activity.isFinishing());

        // With autoplay off, the next-episode button still moves 101 to 102, but when 102 ends the
        // activity finishes instead of moving on.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("autoplay", false).commit();
        VideoActivity second = play(main, 0);
        idleUntil("video 101", 5000, () -> playing(second) != null);
        second.findViewById(R.id.player_next_episode_button).performClick();
        idleUntil("video 102", 5000, () -> playing(second) != null && media("102_hd").equals(playing(second)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(second.isFinishing());
    }

    @Test
    public void preRollRunsOnScheduledVideosOnly() throws Exception {
        SlidingActivity main = videoTab();
        VideoActivity activity = play(main, 0);
        idleUntil("video 101", 5000, () -> playing(activity) != null);
        // Video 101 is the one that runs a pre-roll: the data layer holds status true, adPos 1 and
        // custom ad parameters.
        assertEquals(Boolean.TRUE, tags().get("status"));
        assertEquals(1, tags().get("adPos"));
        assertNotNull(tags().get("adCustParams"));

        // After next-episode, 102 has no pre-roll, so its hd source is set on the player at once,
        // without any idling.
        activity.findViewById(R.id.player_next_episode_button).performClick();
        // Without an ad the video is asked for at once.
        assertEquals(media("102_hd"), shadowOf(player(activity).getPlayer()).getDataSource());
    }

    /** Whether the window is full screen with the navigation and status bars hidden. */
    private static boolean fullScreen(VideoActivity activity) {
        // All three immersive flags must be set in the system UI visibility, together with
        // FLAG_FULLSCREEN on the window.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                && (activity.getWindow().getDecorView().getSystemUiVisibility() & immersive) == immersive;
    }

    /** The device turns; the activity handles the change itself, as its manifest entry says. */
    private static void turn(ActivityController<VideoActivity> controller, int orientation) {
        // Copies the current configuration, sets the orientation and swaps the dp width and height
        // as a real rotation would, then delivers the result to the running activity.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        int width = config.screenWidthDp;
        config.screenWidthDp = config.screenHeightDp;
        config.screenHeightDp = width;
        controller.configurationChange(config);
    }

    @Test
    public void playerScreenFollowsTheDeviceWhenItTurns() throws Exception {
        ActivityController<VideoActivity> controller = open(videoTab(), 2);
        VideoActivity activity = controller.get();
        // The player starts in portrait, not in full screen; turning to landscape makes it full
        // screen, and a second landscape change keeps it so.
        assertFalse(fullScreen(activity));
        // The device turns to landscape, as the player asks.
        turn(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(fullScreen(activity));
        // Another change while in landscape keeps it full screen.
        turn(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(fullScreen(activity));
        // In full screen the button reads "Exit full screen"; a click requests portrait, and only
        // the actual turn to portrait leaves full screen and resets the text.
        TextView button = activity.findViewById(R.id.player_full_screen_button);
        assertEquals("Exit full screen", button.getText().toString());
        button.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        turn(controller, Configuration.ORIENTATION_PORTRAIT);
        assertFalse(fullScreen(activity));
        assertEquals("Full screen", button.getText().toString());
    }

    @Test
    public void networkLossPausesAndOffersToClose() throws Exception {
        VideoActivity activity = play(videoTab(), 2);
        idleUntil("video 102", 5000, () -> playing(activity) != null);
        // A drop that ends within a second and a half leaves the video playing.
        ZoneTestSupport.network(-1, true);
        // Losing the network and getting wifi back at once, then 2 s of looper time, leaves the
        // video playing; a loss that lasts 2 s pauses it and shows the no-network dialog, whose
        // yes finishes the activity.
        ZoneTestSupport.network(ConnectivityManager.TYPE_WIFI, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player(activity).getPlayer().isPlaying());
        ZoneTestSupport.network(-1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player(activity).getPlayer().isPlaying());
        AlertDialog dialog = ZoneTestSupport.shownAlert(activity.getString(R.string.warning_no_network_message_2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zonePlayerPlaysWrapsAndMovesOn() throws Exception {
        SlidingActivity main = videoTab();
        // picNo 2 makes the zone player start on the video whose length is 01:30, 104 in the wait
        // below.
        Intent intent = new Intent(main, ZonePlayerActivity.class).putExtra("picNo", 2);
        // A new device player answers getDuration before it has a video, with 0.
        DataSource none = DataSource.toDataSource("none");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.doSetDataSource(none));
        ActivityController<ZonePlayerActivity> controller =
                Robolectric.buildActivity(ZonePlayerActivity.class, intent).setup();
        ZonePlayerActivity zp = controller.get();
        SurfaceView surface = zp.findViewById(R.id.surfaceView1);
        SurfaceHolder holder = surface.getHolder();
        // No real surface exists, so surfaceCreated is called on each registered callback by hand
        // to let playback begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        TextView length = zp.findViewById(R.id.zone_player_playerTimeLeng);
        idleUntil("video 104", 5000, () -> "01:30".equals(length.getText().toString()));
        // Next from 104 goes to 101 (01:01:40), and previous goes back to 104 (01:30), so next
        // wraps from the end of the list to the start.
        zp.findViewById(R.id.zone_player_btnNext).performClick();
        assertEquals("01:01:40", length.getText().toString());
        zp.findViewById(R.id.zone_player_btnPre).performClick();
        assertEquals("01:30", length.getText().toString());

        Button pause = zp.findViewById(R.id.zone_player_btnPause);
        // Two clicks on the pause button pause playback, then resume it.
        pause.performClick();
        TextView time = zp.findViewById(R.id.zone_player_playerTime);
        pause.performClick();
        SeekBar seek = zp.findViewById(R.id.skbProgress);
        // Dragging to 95 and releasing seeks close to the end; within a second the next-video
        // notice shows, naming "Winter drama trailer", and the time text is filled.
        seek.setProgress(95);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("the next-video notice", 5000, () -> zp.findViewById(R.id.zone_player_next_msg_layout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) zp.findViewById(R.id.zone_player_next_msg_text)).getText().toString().endsWith("Winter drama trailer"));
        assertFalse(time.getText().toString().isEmpty());
        // 10 s of looper time lets the notice run out, after which the player loads 101, whose
        // length reads 01:01:40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil("the next video", 5000, () -> "01:01:40".equals(length.getText().toString()));
        // Pausing, stopping and destroying the controller takes the activity through its full
        // shutdown before the test ends.
        controller.pause().stop().destroy();
    }
}
