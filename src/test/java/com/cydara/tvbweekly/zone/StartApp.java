/*
 * Prints text and saves a picture of the main screen instead of asserting. GraphicsMode NATIVE
 * makes Robolectric draw real pixels, so the PNG holds what the views rendered.
 */
package com.cydara.tvbweekly.zone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: serves src/test/content, launches the launcher activity with the real application,
 * follows it to the main screen, prints what the screen shows and saves target/main-screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SlidingActivity main = ZoneTestSupport.startMain().get();
        // Waits for both the manager's latest zone and the issue name on screen, since either can
        // arrive first.
        ZoneTestSupport.idleUntil("the latest issue", 10000,
                () -> ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG) != null
                        && ((TextView) main.findViewById(R.id.home_page_issue_name)).getText().length() > 0);
        // The sleep gives worker threads time to finish, and idle then runs whatever they posted
        // to the main looper.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.home_page_issue_name, R.id.home_page_issue_description}) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + ((TextView) main.findViewById(id)).getText());
        }
        View root = main.getWindow().getDecorView().getRootView();
        // The bitmap takes the decor view's laid-out size, which setup() produces; a width or
        // height of 0 would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
