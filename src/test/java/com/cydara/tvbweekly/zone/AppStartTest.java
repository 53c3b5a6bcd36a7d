package com.cydara.tvbweekly.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cydara.standin.ApiServer;
import com.cydara.tvbweekly.zone.activity.LoadingPageActivity;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.application.MyLifecycleHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** From the launcher, through the update check, to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void serveShippedContent() throws Exception {
        ZoneTestSupport.server();
    }

    @Test
    public void launcherReachesMainScreenWithServedIssue() throws Exception {
        SlidingActivity main = ZoneTestSupport.startMain().get();
        TextView name = main.findViewById(R.id.home_page_issue_name);
        // The issue name fills in asynchronously, after the issue arrives, so the test polls until
        // it is non-empty before comparing.
        ZoneTestSupport.idleUntil("the zone issue", 10000, () -> name.getText().length() > 0);
        assertEquals("Zone Weekly 1217", name.getText().toString());
        assertEquals("Zone", ((TextView) main.findViewById(R.id.text1)).getText().toString());
        // With an empty default, a missing key fails the assertion instead of throwing.
        assertEquals("20261217", PreferenceManager.getDefaultSharedPreferences(main).getString("tvbzone_issue_number", ""));
        // An activity closing behind the main screen leaves it counted as shown.
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().pause().stop().destroy();
        assertTrue(MyLifecycleHandler.isApplicationVisible());
        assertTrue(MyLifecycleHandler.isApplicationInForeground());
    }

    @Test
    public void requiredUpdateBlocksWithUpdateDialog() throws Exception {
        File content = temp.newFolder();
        Files.write(new File(content, "version.json").toPath(),
                "{\"latest\": \"1.1\", \"url\": \"http://update.example/new.apk\", \"message\": \"Please update\"}".getBytes());
        ApiServer.start(content);
        // A launcher already closing when the answer comes shows nothing, and leaves the check free.
        java.lang.reflect.Field checking = ZoneTestSupport.updateChecking();
        // Clearing the flag lets a fresh check start; finishing the launcher right after create
        // means the answer reaches an activity that is already finishing.
        checking.setBoolean(null, false);
        org.robolectric.Robolectric.buildActivity(LoadingPageActivity.class).create().get().finish();
        // The flag going back to false shows that the check completed, even though nothing was
        // shown.
        ZoneTestSupport.idleUntil("the answer", 10000, () -> !checking.getBoolean(null));
        assertNull(ZoneTestSupport.shownAlert("Please update"));
        // A second, full launch shows the dialog instead of starting an activity, so launch()
        // returns null.
        assertNull(ZoneTestSupport.launch());
        AlertDialog dialog = ZoneTestSupport.shownAlert("Please update");
        assertTrue(dialog.isShowing());
        // Not cancelable: back cannot dismiss it, so the update blocks the app.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an activity whose data is the url from version.json.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://update.example/new.apk", view.getDataString());
    }

    @Test
    public void unreachableServerStillReachesMainScreen() throws Exception {
        // Starting and then stopping leaves no server listening, so requests fail; the download
        // service is bound by hand because launch() does not bind it.
        ZoneTestSupport.server();
        ApiServer.stop();
        ZoneTestSupport.bindDownloadService();
        Intent main = ZoneTestSupport.launch();
        // Even with every request failing, the launcher still moves on to the main screen.
        assertEquals(SlidingActivity.class.getName(), main.getComponent().getClassName());
        SlidingActivity activity = org.robolectric.Robolectric.buildActivity(SlidingActivity.class, main).setup().get();
        assertEquals("Zone", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
    }
}
