/*
 * Exercises the app's request runnables against a local ApiServer that serves copies of the
 * shipped content folder, so each test can change one JSON file and check what the app keeps.
 * request() starts a RequestLatestRunnable on its own thread and returns the handler's what: 1
 * when the runnable reports success and 0 when it reports failure. The tests then read the results
 * from the ZoneManager singleton, whose state carries over between calls and between tests.
 * download() does the same for DownloadRunnable through a ReceiveManager listener.
 */
package com.cydara.tvbweekly.zone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydara.standin.ApiServer;
import com.cydara.tvbweekly.zone.ZoneTestSupport;
import com.cydara.tvbweekly.zone.api.constant.ConfigConstants;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.runnable.RequestLatestRunnable;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.download.listener.OnRecImageListener;
import com.cydara.tvbweekly.zone.download.manager.ReceiveManager;
import com.cydara.tvbweekly.zone.download.runnable.DownloadRunnable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The app's requests to its content server, as RequestLatestRunnable and DownloadRunnable make them. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The environment is a static field, so it is reset before every test rather than left to
        // whatever an earlier test set.
        ConfigConstants.APP_EVN = ConfigConstants.PROD;
        server = ZoneTestSupport.server();
    }

    /** Runs one request as the app does (on its own thread) and answers the handler's what. */
    private int request(String url, int type) throws Exception {
        AtomicReference<Integer> what = new AtomicReference<>();
        // handleMessage runs on the main looper, so what stays null until that looper processes
        // the message; the wait below has to keep the looper running, not just wait for the
        // thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.set(msg.what);
            }
        };
        new Thread(new RequestLatestRunnable(RuntimeEnvironment.getApplication(), url, handler, type)).start();
        ZoneTestSupport.idleUntil("the request", 10000, () -> what.get() != null);
        // If idleUntil returns without a message, what.get() is null and unboxing it throws a
        // NullPointerException.
        return what.get();
    }

    /** A copy of the shipped content whose file name is replaced by text (null: removed). */
    private File contentWith(String name, String text) throws Exception {
        // Each call gets a new temporary folder, so two edits in one test never affect each other.
        // For example, contentWith("video.json", text) serves the shipped overview.json and
        // config.json with the given video.json.
        File dir = temp.newFolder();
        for (String f : new String[] {"overview.json", "video.json", "config.json"}) {
            Files.copy(new File(ZoneTestSupport.CONTENT, f).toPath(), new File(dir, f).toPath());
        }
        File file = new File(dir, name);
        // The file is deleted even when text is null; that is how a test serves a folder without
        // that file. A name not among the three is simply added.
        file.delete();
        if (text != null) {
            Files.write(file.toPath(), text.getBytes("UTF-8"));
        }
        return dir;
    }

    @Test
    public void latestIssueFillsZoneAndCelebrity() throws Exception {
        assertEquals(1, request(URLConstants.LATEST_ISSUE_URL, RequestLatestRunnable.ISSUE));
        ZoneManager zm = ZoneManager.getInstance();
        assertEquals("20261217", zm.getLatestIssueNumber(ZoneManager.MEDLE_ZONE_TAG));
        assertEquals("Zone Weekly 1217", zm.getLatestZone(ZoneManager.MEDLE_ZONE_TAG).getIssueName());
        assertEquals(2, zm.getLatestZone(ZoneManager.MEDLE_ZONE_TAG).getDescription().size());
        assertEquals(3, zm.getLatestPageNumber(ZoneManager.MEDLE_CELEBRITY_TAG));
        assertEquals("Fashion week", zm.getLatestZone(ZoneManager.MEDLE_CELEBRITY_TAG).getDescription().get(1));
    }

    @Test
    public void issueNotReadyIsIgnoredAndServerErrorFails() throws Exception {
        // Loads issue 20261217 first so that the check after the draft overview has a known
        // earlier value.
        request(URLConstants.LATEST_ISSUE_URL, RequestLatestRunnable.ISSUE);
        String overview = new String(Files.readAllBytes(new File(ZoneTestSupport.CONTENT, "overview.json").toPath()), "UTF-8");
        // The edited overview names a newer issue, 20261224, but marks it draft; the request still
        // reports success while the stored issue number stays 20261217.
        ApiServer.start(contentWith("overview.json", overview.replace("20261217", "20261224")
                .replace("\"status\": \"ready\", \"page_num\": 3", "\"status\": \"draft\", \"page_num\": 3")));
        assertEquals(1, request(URLConstants.LATEST_ISSUE_URL, RequestLatestRunnable.ISSUE));
        assertEquals("20261217", ZoneManager.getInstance().getLatestIssueNumber(ZoneManager.MEDLE_ZONE_TAG));

        ApiServer.start(contentWith("overview.json", null));
        assertEquals(0, request(URLConstants.LATEST_ISSUE_URL, RequestLatestRunnable.ISSUE));
    }

    @Test
    public void videoListKeepsReadyVideosAndSendsTimeHeader() throws Exception {
        assertEquals(1, request(URLConstants.LATEST_ISSUE_VIDEO_URL, RequestLatestRunnable.VIDEO_LIST));
        List<Video> videos = ZoneManager.getInstance().getLatestVideos();
        assertEquals(3, videos.size());
        assertEquals("http://api.prod.example/media/101_hd.m3u8", videos.get(0).getHdVideo());
        assertEquals("45", videos.get(2).getDuration());
        assertFalse(server.lastHeaders.get("/video.json").get("T").get(0).isEmpty());
    }

    @Test
    public void videoListWithNoReadyVideoStillSucceeds() throws Exception {
        ApiServer.start(contentWith("video.json", "{\"video\": [{\"id\": 1, \"status\": \"draft\"}]}"));
        // Cleared first because ZoneManager is shared, so a list left by an earlier test would
        // otherwise hide whether this request stored anything.
        ZoneManager.getInstance().setLatestVideos(null);
        assertEquals(1, request(URLConstants.LATEST_ISSUE_VIDEO_URL, RequestLatestRunnable.VIDEO_LIST));
        assertNull(ZoneManager.getInstance().getLatestVideos());
    }

    @Test
    public void adConfigSetsUnitAndValuesWithReaderDefaults() throws Exception {
        // Only some keys are given, so each getAdConfig below that finds no value falls back to
        // its second argument. Instream interval reads 3 and the empty celebrity every_n reads 9.
        // Splash interval, which has no entry here, reads 1800.
        ApiServer.start(contentWith("config.json", "{\"zone\": \"/1/unit\", \"instream\": {\"video\": {\"every_n\": {\"start\": 2}}},"
                + "\"minipopup\": {\"zone\": {\"every_n\": {\"start\": 4, \"interval\": 6}}, \"celebrity\": {\"every_n\": {}}},"
                + "\"banner\": {\"video\": {\"every_n\": {\"max\": 2}}}}"));
        assertEquals(1, request(URLConstants.getAdConfigUrl(), RequestLatestRunnable.AD_CONFIG));
        ZoneManager zm = ZoneManager.getInstance();
        assertEquals("/1/unit", URLConstants.AD_UNIT);
        assertEquals(2, zm.getAdConfig(ConfigConstants.INSTREAM_VIDEO_START, 1));
        assertEquals(3, zm.getAdConfig(ConfigConstants.INSTREAM_VIDEO_INTERVAL, 3));
        assertEquals(6, zm.getAdConfig(ConfigConstants.MINIPOPUP_ZONE_INTERVAL, 10));
        assertEquals(9, zm.getAdConfig(ConfigConstants.MINIPOPUP_CELEBRITY_START, 9));
        assertEquals(2, zm.getAdConfig(ConfigConstants.BANNER_VIDEO_MAX, 3));
        assertEquals(1800, zm.getAdConfig(ConfigConstants.SPLASH_INTERVAL, 1800));

        // A config that holds only a zone unit makes the request report failure (0).
        ApiServer.start(contentWith("config.json", "{\"zone\": \"/2/unit\"}"));
        assertEquals(0, request(URLConstants.getAdConfigUrl(), RequestLatestRunnable.AD_CONFIG));
    }

    @Test
    public void signedDownloadUrlGetsTheImageAndATamperedTokenNone() throws Exception {
        request(URLConstants.LATEST_ISSUE_URL, RequestLatestRunnable.ISSUE);
        String url = ZoneManager.getInstance().getURL("2.jpg", ZoneManager.MEDLE_ZONE_TAG);
        assertTrue(url, url.endsWith("&resource=zone/20261217/2.jpg"));
        assertNotNull(download(url));
        // Prefixing the token with 0 changes the signature, so the download delivers a null
        // bitmap.
        assertNull(download(url.replace("token=", "token=0")));
    }

    private Bitmap download(String url) throws Exception {
        // The bitmap is wrapped in an array so that a null bitmap still counts as an arrival: got
        // becomes non-null even when the bitmap is null.
        AtomicReference<Bitmap[]> got = new AtomicReference<>();
        ReceiveManager.getInstance().registerRecImageListener((byte) 7, new OnRecImageListener() {
            @Override
            public void onRecImage(Bitmap bitmap) {
            }

            @Override
            public void onRecImage(Bitmap bitmap, byte id) {
                got.set(new Bitmap[] {bitmap});
            }
        });
        new Thread(new DownloadRunnable(url, (byte) 7)).start();
        ZoneTestSupport.idleUntil("the image", 10000, () -> got.get() != null);
        // Unregistered after each download so that a later call with the same id 7 does not also
        // reach this listener.
        ReceiveManager.getInstance().unregisterRecImageListener(7);
        return got.get()[0];
    }
}
