/*
 * Base activity for video player screens that keeps a TVBPlayerFragment's layout, full-screen
 * button status and system bars in step with the device orientation. setTVBPlayerFragment forces
 * landscape and applies the first layout. Every later configuration change goes through
 * checkOrientation, which sets the immersive flag, then calls updateImmersive for the player
 * status and system UI flags, then updatePlayerLayout for the container height. shrink leaves full
 * screen and starts an OrientationEventListener, whose state in mSensorStateChanges waits for one
 * turn of the device before it unlocks the requested orientation.
 */
package com.cydara.tvbweekly.zone.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.NexStreamingPlayerFragment;
import com.cydara.media.fragment.OctoshapePlayerFragment;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.fragment.TVBPlayerFragment;

public class TVBPlayerActivity extends BaseZoneActivity {
    /**
     * Set only by checkOrientation: true after a landscape change on a phone and false after a
     * portrait change. On tablets a landscape change leaves it as it was.
     */
    public boolean isImmersiveModeEnabled = false;
    public boolean disableNextConfigChange = false;
    /**
     * Fraction of the 16:9 height given to the player on a tablet in landscape when not immersive.
     */
    public static float playerSizePerScreen = 0.65f;
    public ZoneApplication mZoneApplication;
    protected Pair<Integer, Integer> pair;
    Configuration config;
    TVBPlayerFragment mTVBPlayerFragment;
    OrientationEventListener sensorEvent;
    /**
     * Current step of the orientation listener's state machine. It is null once the orientation
     * has been unlocked, after which the listener ignores all readings.
     */
    private SensorStateChangeActions mSensorStateChanges;

    /**
     * Each WATCH state moves to its SWITCH state on the first matching reading, and each SWITCH
     * state unlocks the orientation on the next matching reading, so one turn of the device is
     * needed before the lock is released.
     */
    private enum SensorStateChangeActions {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_PORTRAIT_CHANGES,
        SWITCH_FROM_PORTRAIT_TO_STANDARD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mZoneApplication = (ZoneApplication) getApplication();

        pair = mZoneApplication.pair;
    }

    /**
     * Must run before onResume, which uses mTVBPlayerFragment without a null check. The layout is
     * applied to the configuration current at this call, read before the requested landscape has
     * taken effect; onConfigurationChanged applies it again after each turn.
     */
    public void setTVBPlayerFragment(TVBPlayerFragment fragment) {
        mTVBPlayerFragment = fragment;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        config = getResources().getConfiguration();
        checkOrientation(getResources().getConfiguration());

        // Picks the first state from the orientation the application reports at this point; the
        // listener that reads this state is only created by shrink.
        if (mZoneApplication.isPortrait())
            mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_PORTRAIT_CHANGES;
        else
            mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.FULL_SCREEN_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shrink() may have left the orientation listener watching for portrait.
        if (sensorEvent != null)
            sensorEvent.disable();
    }

    /**
     * Only landscape and portrait are handled; any other orientation value leaves the window and
     * layout untouched. Exceptions are printed and swallowed, so a failure leaves the previous
     * layout in place.
     */
    public void checkOrientation(Configuration newConfig) {
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Phones go full screen in landscape. Tablets keep whatever immersive state they
                // had, so a tablet in landscape starts with the player not full screen.
                if (!ZoneApplication.isTablet) {
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    isImmersiveModeEnabled = true;
                }
                updateImmersive(newConfig, isImmersiveModeEnabled);
                updatePlayerLayout(newConfig);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isImmersiveModeEnabled = false;
                updateImmersive(newConfig, isImmersiveModeEnabled);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                updatePlayerLayout(newConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field: this method acts on the value passed in and does not change
     * isImmersiveModeEnabled, which lets shrink turn the bars back on without touching the field.
     */
    public void updateImmersive(Configuration newConfig,
                                boolean isImmersiveModeEnabled) {
        // Both player types are told whether the new configuration is landscape. The full-screen
        // button then gets one of four statuses from orientation and immersive state; for example,
        // landscape with false gives NON_FULL_SCREEN_LANDSCAPE.
        if (mTVBPlayerFragment != null
                && mTVBPlayerFragment.getPlayer() != null) {
            if (mTVBPlayerFragment.getPlayer() instanceof NexStreamingPlayerFragment) {
                ((NexStreamingPlayerFragment) mTVBPlayerFragment.getPlayer()).onConfigurationChanged(!mZoneApplication
                        .isPortrait(newConfig));
            }
            if (mTVBPlayerFragment.getPlayer() instanceof OctoshapePlayerFragment) {
                ((OctoshapePlayerFragment) mTVBPlayerFragment.getPlayer()).onConfigurationChanged(!mZoneApplication
                        .isPortrait(newConfig));
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && isImmersiveModeEnabled) {
                mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON,
                        DisplayStatus.FULL_SCREEN_LANDSCAPE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isImmersiveModeEnabled) {
                mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON,
                        DisplayStatus.NON_FULL_SCREEN_LANDSCAPE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isImmersiveModeEnabled) {
                mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON,
                        DisplayStatus.FULL_SCREEN_PORTRAIT);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isImmersiveModeEnabled) {
                mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON,
                        DisplayStatus.NON_FULL_SCREEN_PORTRAIT);
            }

        }
        // Starts from the current visibility bits so flags set elsewhere survive; only the three
        // bar-related flags are added or cleared, each gated on the API level that introduced it.
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();

        if (isImmersiveModeEnabled) {

            // Navigation bar hiding: Backwards compatible to ICS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            // Status bar hiding: Backwards compatible to Jellybean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            // Sticky immersive mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } else {
            // Navigation bar hiding: Backwards compatible to ICS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            // Status bar hiding: Backwards compatible to Jellybean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            // Sticky immersive mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
        if (mTVBPlayerFragment != null)
            mTVBPlayerFragment.updatePlayerLayout(isImmersiveModeEnabled);
    }

    /**
     * Sets the player container's height from pair.first at a 16:9 ratio; for example, 1080 gives
     * (1080 / 16) * 9 = 607.5, truncated to 607. Tablets in landscape use 65% of that when not
     * immersive (394 for 1080) and pair.second plus 44 dp when immersive. A null container or pair
     * throws inside the try and is only printed.
     */
    public void updatePlayerLayout(Configuration config) {
        View container = this
                .findViewById(R.id.fragment_container_player);
        try {
            int playerScreenHeight = (int) ((pair.first / 16f) * 9);
            if (ZoneApplication.isTablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE && !isImmersiveModeEnabled) {
                playerScreenHeight = (int) ((pair.first / 16f) * 9 * playerSizePerScreen);
            }
            if (ZoneApplication.isTablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE && isImmersiveModeEnabled) {
                playerScreenHeight = pair.second + ZoneApplication.dp2px(this, 44);
            }
            container.getLayoutParams().height = playerScreenHeight;
            // VideoActivity replaces the height just set with its own value, so the computed
            // height takes effect only in other subclasses.
            if (this instanceof VideoActivity) {
                ((VideoActivity) this)
                        .onPlayerLayoutChange(playerScreenHeight);
            }
            container.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs setTVBPlayerFragment to have run, since mTVBPlayerFragment is used without a null
     * check.
     */
    public void onNetworkStatusChanged() {
        mTVBPlayerFragment.onNetworkStatusChanged();
    }

    /**
     * Both branches set the same button status; the only difference is that a portrait screen is
     * first asked to rotate to landscape.
     */
    public void goFullScreen() {

        if (mZoneApplication.isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //now go force landscape
            mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.FULL_SCREEN_LANDSCAPE);
        } else {
            mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.FULL_SCREEN_LANDSCAPE);
        }
    }

    /**
     * Requests portrait only when not already portrait, and always sets the button to the
     * non-full-screen landscape status.
     */
    public void shrinkToPortraitMode() {

        if (!mZoneApplication.isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mTVBPlayerFragment.getPlayer().setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.NON_FULL_SCREEN_LANDSCAPE);
    }

    /**
     * Drops immersive mode for the current configuration without rotating, then arms the listener
     * to wait for an upright hold before unlocking rotation. The listener is created on the first
     * call and only re-enabled on later calls.
     */
    public void shrink() {
        updateImmersive(getResources().getConfiguration(), false);
        updatePlayerLayout(getResources().getConfiguration());

        mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_PORTRAIT_CHANGES;
        if (sensorEvent == null) {
            initialiseSensor(true);
        } else {
            sensorEvent.enable();
        }
    }

    /**
     * Readings are in degrees from OrientationEventListener. From WATCH_FOR_PORTRAIT_CHANGES, a
     * reading of 10 (upright) moves to SWITCH_FROM_PORTRAIT_TO_STANDARD. A later reading of 90 or
     * 270 (sideways) then sets the orientation to UNSPECIFIED, clears the state and stops the
     * listener. The landscape path is the reverse: it waits for sideways, then for within 40
     * degrees of upright.
     */
    void initialiseSensor(boolean enable) {
        sensorEvent = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (mSensorStateChanges != null && mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES && ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {
                    mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (mSensorStateChanges != null && mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD && ((orientation <= 40 || orientation >= 320))) {
                    // UNSPECIFIED hands rotation back to the system, undoing the landscape or
                    // portrait request made earlier.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    mSensorStateChanges = null;
                    sensorEvent.disable();
                } else if (mSensorStateChanges != null && mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_PORTRAIT_CHANGES && ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
                    mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_PORTRAIT_TO_STANDARD;
                } else if (mSensorStateChanges != null && mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_PORTRAIT_TO_STANDARD && ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60))) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    mSensorStateChanges = null;
                    sensorEvent.disable();
                }
            }
        };
        if (enable)
            sensorEvent.enable();
    }


}
