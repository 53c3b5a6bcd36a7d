package com.cydara.tvbweekly.zone.ads;

import static com.cydara.tvbweekly.zone.ZoneTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cydara.standin.ApiServer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.ZoneTestSupport;
import com.cydara.tvbweekly.zone.activity.ContentPageActivity;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Interstitials, banners, the reader's mini-popup, the tag container and the custom tracking. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndTrackingTest {

    private static DataLayer tags() {
        // The data layer keeps only the latest value of each key, so one read shows the most
        // recent push, not the history.
        return TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
    }

    /**
     * Runs the main looper one message at a time until the condition holds, and answers each
     * "event/label" pushed on the way.
     */
    private static List<String> pushedUntil(String what, Callable<Boolean> condition) throws Exception {
        List<String> pushed = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is checked only while the condition is false, so one slow task can run past
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; pushed " + pushed);
            }
            // An idle looper has nothing to run; the sleep gives worker threads time to post more
            // before the condition is checked again.
            if (looper.isIdle()) {
                Thread.sleep(20);
                continue;
            }
            // The triple is compared across a single task, so each push is caught before the next
            // one overwrites it; a push that repeats the same event, label and ad unit is not
            // recorded.
            Object before = tags().get("event") + "/" + tags().get("label") + "/" + tags().get("adUnit");
            looper.runOneTask();
            Object after = tags().get("event") + "/" + tags().get("label") + "/" + tags().get("adUnit");
            if (!after.equals(before)) {
                pushed.add((String) after);
            }
        }
        return pushed;
    }

    @Test
    public void splashShowsAfterConfigAndAgainOnReturnThenSwipeSplashOncePerInterval() throws Exception {
        ActivityController<SlidingActivity> controller = ZoneTestSupport.startMain();
        SlidingActivity main = controller.get();
        Intent[] ad = new Intent[1];
        // The one-element array lets the lambda keep the interstitial's Intent that adScreen
        // found.
        List<String> pushed = pushedUntil("the splash", () -> (ad[0] = ZoneTestSupport.adScreen(main)) != null);
        String unit = URLConstants.AD_UNIT + "/splash";
        // Pins the test build's ad unit prefix, on which every expected tag value below depends.
        assertEquals("/7299/app.zone.android.test/splash", unit);
        assertTrue(pushed.toString(), pushed.contains("apiRequest/splash/" + unit));
        assertTrue(pushed.toString(), pushed.contains("apiResponse/splash/" + unit));
        ZoneTestSupport.closeAd(controller, ad[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ZoneTestSupport.adScreen(main));

        // Stopping and then restarting the same controller is a return to the app, which brings
        // the splash again.
        controller.pause().stop();
        controller.restart().start().resume();
        pushedUntil("the splash on return", () -> (ad[0] = ZoneTestSupport.adScreen(main)) != null);
        ZoneTestSupport.closeAd(controller, ad[0]);

        // Switching to the text2 tab brings the swipe splash; going back to text1 right afterwards
        // shows none.
        main.findViewById(R.id.text2).performClick();
        pushedUntil("the swipe splash", () -> (ad[0] = ZoneTestSupport.adScreen(main)) != null);
        assertEquals(URLConstants.AD_UNIT + "/swipe/splash", tags().get("adUnit"));
        ZoneTestSupport.closeAd(controller, ad[0]);
        main.findViewById(R.id.text1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ZoneTestSupport.adScreen(main));

        // An ad config answer that comes after the screen is gone schedules nothing.
        controller.pause().stop().destroy();
        ApiServer server = ZoneTestSupport.server();
        // The screen is destroyed and then asks for the ad config again; the test waits until the
        // server has seen /video.json, then idles to run whatever the answer posted, and passes
        // only if that throws nothing.
        main.requestLatestAdConfig();
        idleUntil("the late answer", 5000, () -> server.requests.contains("/video.json"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoBannersShowAtTheScreenWidth() throws Exception {
        SlidingActivity main = ZoneTestSupport.startMain().get();
        main.findViewById(R.id.text3).performClick();
        ListView list = main.findViewById(R.id.videolist);
        // Six rows as served; the loop below expects banners at rows 1, 4 and 5.
        idleUntil("the video list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        for (int position : new int[] {1, 4, 5}) {
            View row = list.getAdapter().getView(position, null, list);
            PublisherAdView ad = (PublisherAdView) ((android.view.ViewGroup) row.findViewById(R.id.item_ad)).getChildAt(0);
            idleUntil("banner " + position, 5000, () -> ad.getVisibility() == View.VISIBLE);
            float density = main.getResources().getDisplayMetrics().density;
            // The expected width in dp is the screen width less 20 dp of margin, rounded down: at
            // 1080 px and density 3, (1080 - 60) / 3 gives 340.
            int widthDp = (int) Math.floor((main.getResources().getDisplayMetrics().widthPixels - 20 * density) / density);
            assertEquals(widthDp, ad.getAdSize().getWidth());
            // The ad's child view must be laid out at the ad size's width in pixels.
            assertEquals(ad.getAdSize().getWidthInPixels(main), ad.getChildAt(0).getLayoutParams().width);
        }
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // Only a down and an up are sent, 50 ms apart, with no move events in between.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void swipe(View view, float fromX, float toX) {
        // y stays at 10, so only x changes.
        drag(view, fromX, 10, toX, 10);
    }

    @Test
    public void readerMiniPopupComesAtItsPagesAndASwipeClosesIt() throws Exception {
        SlidingActivity main = ZoneTestSupport.mainWithIssues();
        main.findViewById(R.id.home_page_quick_preview_button).performClick();
        ContentPageActivity reader = Robolectric.buildActivity(ContentPageActivity.class, ZoneTestSupport.nextStarted(main))
                .setup().get();
        View popup = reader.findViewById(R.id.content_page_ad_layout);
        View next = reader.findViewById(R.id.content_page_swipe_right_button);
        View previous = reader.findViewById(R.id.content_page_swipe_left_button);
        // Start 2, interval 2 (config.json), counting from 1: the popup comes with the 2nd and 4th
        // page turns.
        next.performClick();
        // After the first turn the popup stays hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, popup.getVisibility());
        next.performClick();
        // The main screen's splash may come meanwhile, so the popup's own answer is looked for.
        List<String> pushed = pushedUntil("the popup", () -> popup.getVisibility() == View.VISIBLE);
        assertTrue(pushed.toString(), pushed.contains("apiResponse/minipopup/" + URLConstants.AD_UNIT + "/zone/minipopup"));
        // From 200 to 10 is a swipe to the left, and it hides the popup.
        swipe(popup, 200, 10);
        assertEquals(View.GONE, popup.getVisibility());
        // A turn back leaves the popup hidden.
        previous.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, popup.getVisibility());
        next.performClick();
        idleUntil("the popup again", 5000, () -> popup.getVisibility() == View.VISIBLE);
        // A drag down is no swipe: the popup stays.
        drag(popup, 10, 10, 10, 200);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // A swipe to the right closes it and goes back a page.
        swipe(popup, 10, 200);
        assertEquals(View.GONE, popup.getVisibility());
        // If the gallery started at 0, the turns go to 1 and 2, back to 1, forward to 2, and the
        // swipe's page back ends at 1.
        assertEquals(1, ((com.cydara.tvbweekly.zone.view.ThumbnailGallery) reader.findViewById(R.id.thumbnail_gallery))
                .getSelectedItemPosition());
    }

    @Test
    public void containerLoadsAndAppStartIsPushed() throws Exception {
        // startMain alone is enough, because the app pushes these values at start, before any
        // screen action.
        ZoneTestSupport.startMain();
        assertEquals("phone", tags().get("deviceType"));
        assertEquals("1.0", tags().get("appVersion"));
        // The network is wifi because startMain sets an active Wi-Fi connection.
        assertEquals("wifi", tags().get("network"));
        assertNotNull(tags().get("lang"));
    }

    @Test
    public void mappedEventsRunTheTrackingAgentThatPingsTheTrackingServer() throws Exception {
        // server.trackingHits holds each hit's query string, so the checks look for encoded
        // parameters; %2F in scn is an encoded slash.
        ApiServer server = ZoneTestSupport.server();
        SlidingActivity main = ZoneTestSupport.startMain().get();
        // The zone tab's page view names the screen.
        idleUntil("a page view hit", 5000, () -> server.trackingHits.stream().anyMatch(q -> q.contains("t=pv")
                && q.contains("scn=zone%2F20261217")));

        // A video's playback, as the player reports it.
        TVBTagManager.pushTag(main, DataLayer.mapOf("event", "stateChange", "label", "start", "videoID", "101"));
        // The start event carries the video id, play starts the timing, and the first hit reports
        // d=0.
        TVBTagManager.pushTag(main, DataLayer.mapOf("event", "stateChange", "label", "play"));
        idleUntil("the start hit", 5000, () -> server.trackingHits.stream().anyMatch(q -> q.contains("t=start") && q.contains("d=0")));
        // A pause and play within the second keeps one tick chain.
        TVBTagManager.pushTag(main, DataLayer.mapOf("event", "stateChange", "label", "pause"));
        TVBTagManager.pushTag(main, DataLayer.mapOf("event", "stateChange", "label", "play"));
        // idleFor advances the looper's clock by ten seconds and runs the delayed ticks, so the
        // play hit reports d=10.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        idleUntil("the play hit", 5000, () -> server.trackingHits.stream().anyMatch(q -> q.contains("t=play") && q.contains("d=10")));
        // One tick chain: ten more seconds give one more play hit, at 20.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        idleUntil("the next play hit", 5000, () -> server.trackingHits.stream().anyMatch(q -> q.contains("t=play") && q.contains("d=20")));
        // The sleep gives any hit from a second chain time to reach the server before the negative
        // check.
        Thread.sleep(200);
        // Two chains would count twice as fast, to 40.
        assertFalse(server.trackingHits.stream().anyMatch(q -> q.contains("t=play") && q.contains("&d=30")));
        TVBTagManager.pushTag(main, DataLayer.mapOf("event", "stateChange", "label", "finish"));
        // finish ends playback, and the agent reports it with a stop hit.
        idleUntil("the stop hit", 5000, () -> server.trackingHits.stream().anyMatch(q -> q.contains("t=stop")));
    }
}
