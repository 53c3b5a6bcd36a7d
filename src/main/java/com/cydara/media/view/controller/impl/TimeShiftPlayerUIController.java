/*
 * Drives a time-shift playback overlay for a live stream, with one layout for set-top boxes (STB)
 * and another for other devices. Seek bar progress runs from 0 to 10000, and 10000 is the live
 * edge. Progress is turned into an offset behind live, mOffset in milliseconds, and that offset is
 * mapped onto the player's seekable range to get a seek target. Seeks from keys or buttons are
 * batched into a delayed SEEK_TO message on mHandler. The same handler runs a once-a-second
 * SHOW_PROGRESS tick and the FADE_OUT auto-hide. While paused, the tick moves the thumb back in
 * step with wall-clock time, so the offset keeps growing as live moves on. Listeners learn of user
 * actions through ViewEvent values.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nexstreaming.nexplayerengine.NexPlayer;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.fragment.VideoPlayerFactory.DeviceType;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.util.Util;
import com.cydara.media.view.TimeShiftSeekBar;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

public class TimeShiftPlayerUIController implements ViewController, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private Activity mActivity;

    private boolean mShare;
    private boolean mShowing;
    private boolean mDragging;
    /**
     * Decides whether the close button is visible; setViewVisibility changes it and
     * titleVisibility applies it.
     */
    private boolean mShowSeekbar = true;
    private boolean mShowClose = true;
    /**
     * True between pause() and the next play or seek; the paused branches of the SHOW_PROGRESS
     * tick run only while it is set.
     */
    private boolean mPause = false;
    /**
     * Auto-hide delay in milliseconds used by show() with no argument.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Delay in milliseconds before a batched key or button seek is sent to the player; each new
     * seek inside this window restarts it.
     */
    private static final int sDefaultSeekToTimeout = 1500;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SEEK_TO = 3;
    /**
     * Step in milliseconds for one backWard or forWard press.
     */
    private static final long sDefaultSeekTime = 30000;
    /**
     * An offset behind live of at least this many milliseconds counts as time-shift mode, which
     * shows time_shift_icon when the controls are hidden and sets the time-shift flag on seek
     * events.
     */
    private static final int DEFAULT_TIMESHIFT_MODE_TIME = 60000;

    private MediaPlayerControl mPlayer;
    private ImageView play_button;
    private ImageView fullscreen;
    private ImageView close;
    private TextView mTitle;
    private TextView play_title;
    private TextView mPosition_over_duration;
    private SeekBar seekBar;
    private LinearLayout bottom;
    private LinearLayout play_button_layout;
    private LinearLayout setting_button_layout;
    private TextView setting_title;
    private TextView playing_time_title;
    private TextView mCurrentDateTime;
    private TextView real_time_title;
    private TextView back_ward_time;
    private TextView for_ward_time;
    private LinearLayout media_controller_container;
    private LinearLayout seekbar_container;
    private LinearLayout prosition_over_duration_layout;
    private LinearLayout time_shift_controller;
    private LinearLayout time_shift_icon;
    private TextView current_date_time_for_seekbar;
    private LinearLayout current_date_time_for_seekbar_container;

    private View controller;
    private LayoutInflater inflater;

    private ViewEventListener viewEventListener = null;

    /**
     * Player position saved by pause(); play() uses it to work out how long a pause can last
     * before the resume point is treated as gone.
     */
    private long mCurrentPosition = 0;
    /**
     * Seek bar progress saved at pause, used to slide the thumb back while paused.
     */
    private int mCurrentSeekBarProgress = 0;
    /**
     * Wall-clock time of the last pause, or 0 when no pause is pending; most paused-state math is
     * skipped while it is 0.
     */
    private long mCurrentSystemTime = 0;
    /**
     * Start of the seekable range saved at pause.
     */
    private long mCurrentRealStartTime = 0;
    /**
     * Absolute player position, in the player's seekable-range timeline, that the last seek
     * targets; SEEK_TO hands it to seekTo.
     */
    private long mSeekToPosition = 0;
    /**
     * Milliseconds behind the live edge as last applied, where 0 means live; seek events compare
     * the new offset against it to choose forward, backward or stay.
     */
    private long mOffset = 0;
    private DeviceType deviceType;
    private DisplayStatus currentDisplayStatus;
    /**
     * Starts false, so show() does nothing until enableUI is called.
     */
    private boolean allowUI;
    /**
     * Screen position last applied to the floating time label; kept so that moveDurationContainer
     * can scroll by the difference, since scrollBy is relative.
     */
    private int currentX;
    private int currentY;


    /**
     * Events this controller sends to its ViewEventListener. Seek events also carry the new offset
     * in milliseconds and a time-shift flag.
     */
    public enum PlayerUIControllerViewEvent implements ViewEvent {
        PLAY_BUTTON,
        PAUSE_BUTTON, SEEKBAR, SEEK_STAY, SEEK_FORWARD, SEEK_BACKWARD, CLEAR_CAPTIONSTRING, SETTING, FULL_SCREEN, CLOSE
    }

    ;

    /**
     * Reads the device type before initView because that choice picks the layout and which views
     * exist.
     */
    public TimeShiftPlayerUIController(Activity activity) {
        mActivity = activity;
        deviceType = VideoPlayerFactory.getDeviceType();
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(mActivity);
        // Only the STB layout binds the floating date-time label and its containers; on other
        // devices those fields stay null, and later code uses that null to skip STB-only work.
        if (deviceType == DeviceType.STB) {
            controller = inflater.inflate(R.layout.time_shift_player_controller, null, false);
            // The STB seek bar is cast to TimeShiftSeekBar so that sectionTime can later set its
            // four section labels.
            seekBar = (TimeShiftSeekBar) controller.findViewById(R.id.seekbar1);
            bottom = (LinearLayout) controller.findViewById(R.id.bottom);
            media_controller_container = (LinearLayout) controller.findViewById(R.id.media_controller_container);
            seekbar_container = (LinearLayout) controller.findViewById(R.id.seekbar_container);
            prosition_over_duration_layout = (LinearLayout) controller.findViewById(R.id.prosition_over_duration_layout);
            playing_time_title = (TextView) controller.findViewById(R.id.playing_time_title);
            mCurrentDateTime = (TextView) controller.findViewById(R.id.current_date_time);
            play_title = (TextView) controller.findViewById(R.id.play_title);
            real_time_title = (TextView) controller.findViewById(R.id.real_time_title);
            back_ward_time = (TextView) controller.findViewById(R.id.back_ward_title);
            for_ward_time = (TextView) controller.findViewById(R.id.for_ward_title);
            current_date_time_for_seekbar_container = (LinearLayout) controller.findViewById(R.id.current_date_time_for_seekbar_container);
            current_date_time_for_seekbar = (TextView) controller.findViewById(R.id.current_date_time_for_seekbar);
            mCurrentDateTime.getPaint().setFakeBoldText(true);
        } else {
            controller = inflater.inflate(R.layout.mobile_time_shift_player_controller, null, false);
            seekBar = (SeekBar) controller.findViewById(R.id.seekbar1);
            play_button_layout = (LinearLayout) controller.findViewById(R.id.play_button_layout);
            setting_button_layout = (LinearLayout) controller.findViewById(R.id.setting_button_layout);
            play_button = (ImageView) controller.findViewById(R.id.play_button);
            fullscreen = (ImageView) controller.findViewById(R.id.fullscreen);
            close = (ImageView) controller.findViewById(R.id.close);
            play_title = (TextView) controller.findViewById(R.id.play_title);
            setting_title = (TextView) controller.findViewById(R.id.setting_title);
            mTitle = (TextView) controller.findViewById(R.id.title);

            // Click listeners are set only in the non-STB layout, and onClick routes them to
            // playorpause or to listener events.
            play_button_layout.setOnClickListener(this);

            setting_button_layout.setOnClickListener(this);

            fullscreen.setOnClickListener(this);
        }

        time_shift_controller = (LinearLayout) controller.findViewById(R.id.time_shift_controller);
        time_shift_icon = (LinearLayout) controller.findViewById(R.id.time_shift_icon);
        // Both overlay parts start hidden; show() and hide() toggle them later.
        time_shift_controller.setVisibility(View.GONE);
        time_shift_icon.setVisibility(View.GONE);
        mPosition_over_duration = (TextView) controller.findViewById(R.id.position_over_duration);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
            // A max of 10000 gives 0.01% steps. Starting at 10000 puts the thumb at the live edge,
            // so the first offset worked out from it is 0.
            seekBar.setMax(10000);
            seekBar.setProgress(10000);
        }
    }

    /**
     * Refreshes the play/pause label at once so that it matches the new player's state.
     */
    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
        mPlayer = mediaPlayerControl;
        updatePausePlay();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void onConfigurationChanged() {
        if (mPlayer != null) {
            // The resize is posted to mHandler instead of run inline, so it happens on the
            // handler's thread after the current call returns. It only applies when the controller
            // is already laid out with FrameLayout parameters, and it then sizes the controller to
            // the video surface, centred.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (controller.getLayoutParams() instanceof LayoutParams) {
                        View surface = mPlayer.getPlayer().getSurface();
                        LayoutParams layoutParams = new LayoutParams(surface.getWidth(), surface.getHeight(), Gravity.CENTER);
                        controller.setLayoutParams(layoutParams);
                    }

                }
            });

        }
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Does nothing unless allowUI is set. A timeout of 0 keeps the controls up until hide is
     * called, as dragging and SHOW_TIME_SHIFT_UICONTROLLER need.
     */
    public void show(final int timeout) {
        if (allowUI && this.mActivity != null)
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Section times, progress, size and visibility are set up only on the
                    // hidden-to-shown change. Repeat calls while shown only refresh the buttons
                    // and the timers.
                    if (!mShowing) {
                        sectionTime();
                        setProgress();
                        if (mPlayer != null && controller.getLayoutParams() instanceof LayoutParams) {
                            View surface = mPlayer.getPlayer().getSurface();
                            LayoutParams layoutParams = new LayoutParams(surface.getWidth(), surface.getHeight(), Gravity.CENTER);
                            controller.setLayoutParams(layoutParams);
                        }
                        time_shift_controller.setVisibility(View.VISIBLE);
                        time_shift_icon.setVisibility(View.GONE);
                        // The label is placed before it becomes visible, so it does not appear at
                        // its old position for a frame.
                        if (current_date_time_for_seekbar_container != null) {
                            moveDurationContainer();
                            current_date_time_for_seekbar_container.setVisibility(View.VISIBLE);
                        }
                        mShowing = true;
                    }
                    updatePausePlay();
                    updateFullScreen();

                    // restart progress updates and reschedule the auto-hide (timeout 0 keeps it shown)
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    // The message is taken from mHandler even when the timeout is 0, but in that
                    // case it is never sent.
                    Message msg = mHandler.obtainMessage(FADE_OUT);

                    if (timeout != 0) {
                        mHandler.removeMessages(FADE_OUT);
                        mHandler.sendMessageDelayed(msg, timeout);
                    } else {
                        mHandler.removeMessages(FADE_OUT);
                    }
                }
            });
    }

    //"gone" some views
    public void hide() {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calling this while already hidden does nothing.
                    if (mShowing) {
                        try {
                            // The progress tick is stopped only during normal playback. While
                            // paused it keeps running hidden, so the paused branch of
                            // SHOW_PROGRESS can keep mOffset and the time-shift icon up to date.
                            if (mPlayer != null && mPlayer.isPlaying() && !mPause) {
                                mHandler.removeMessages(SHOW_PROGRESS);
                            }
                            if (mPlayer != null && controller.getLayoutParams() instanceof LayoutParams) {
                                View surface = mPlayer.getPlayer().getSurface();
                                LayoutParams layoutParams = new LayoutParams(surface.getWidth(), surface.getHeight(), Gravity.CENTER);
                                controller.setLayoutParams(layoutParams);
                            }
                            time_shift_controller.setVisibility(View.GONE);
                            time_shift_icon.setVisibility(View.GONE);
                            if (current_date_time_for_seekbar_container != null) {
                                current_date_time_for_seekbar_container.setVisibility(View.GONE);
                            }
                            // Once hidden, the small time-shift icon is the only sign that
                            // playback is at least 60 s behind live.
                            if (mOffset >= DEFAULT_TIMESHIFT_MODE_TIME) {
                                time_shift_icon.setVisibility(View.VISIBLE);
                            }
                        } catch (IllegalArgumentException ex) {
                            // The IllegalArgumentException from the view calls is logged instead
                            // of thrown; mShowing is still cleared after it.
                            Log.w("MediaController", "already removed");
                        }
                        mShowing = false;
                    }
                }
            });
    }

    /**
     * Cancels only a pending auto-hide and leaves the progress tick running.
     */
    void lockUI() {
        mHandler.removeMessages(FADE_OUT);
    }

    /**
     * Clears allowUI before hiding, so later show() calls do nothing until enableUI.
     */
    public void disableUI() {
        allowUI = false;
        hide();
        lockUI();
    }

    public void enableUI() {
        allowUI = true;
    }

    /**
     * Refreshes the clock labels from the current player state. It returns 0 when there is no
     * player or the user is dragging, so the thumb is not updated under the user's finger, and
     * 1000 in all other cases. SHOW_PROGRESS turns 1000 into a delay of 1000 - 1000 % 1000 = 1000
     * ms. The STB path works from mOffset and the other path from the seek bar's progress.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }

        int position = 1000;
        // The floating label is moved on every refresh, because a change in layout or width can
        // shift the thumb's screen position even when progress stays the same.
        moveDurationContainer();
        updatePausePlay();

        if ((mPlayer != null) && mPlayer.isPlaying()) {
            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
            long programTime = mPlayer.getProgramTime();
            if (mCurrentDateTime != null && deviceType == DeviceType.STB) {
                if (player != null) {
                    try {
                        long[] duration = player.getSeekableRangeInfo();
                        long seekableduration = duration[1] - duration[0];
                        // Program clock time being shown equals the program time plus the length
                        // of the seekable window minus the offset behind live. For example, with a
                        // window of 3,600,000 ms and an offset of 900,000 ms, the label reads
                        // program time + 2,700,000 ms.
                        long playingTime = programTime + seekableduration - mOffset;
                        String timeInString = Util.stringForProgramTime(playingTime);


                        if (mCurrentDateTime != null && deviceType == DeviceType.STB) {
                            String live = "Live";
                            if (mActivity != null)
                                live = mActivity.getString(R.string.time_shift_live);
                            // When Util.stringForProgramTime returns null, the live text is shown.
                            mCurrentDateTime.setText(timeInString == null ? live : timeInString);
                            if (current_date_time_for_seekbar != null) {
                                current_date_time_for_seekbar.setText(timeInString != null ? timeInString : live);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (mPosition_over_duration != null && deviceType != DeviceType.STB && player != null) {
                try {
                    // Off the STB, the time comes from the thumb instead of mOffset. For example,
                    // with a total of 3,600,000 ms and progress 7500, newposition is 2,700,000 ms
                    // and the thumb sits 900,000 ms behind live.
                    int dragPosition = seekBar.getProgress();
                    long totalDuration = mPlayer.getDuration();
                    long newposition = (totalDuration * dragPosition) / 10000L;
                    if (newposition < 0) {
                        newposition = 0;
                    } else if (newposition > totalDuration) {
                        newposition = totalDuration;
                    }
                    long duration = totalDuration - newposition;
                    long[] durationInfo = player.getSeekableRangeInfo();
                    long seekableduration = durationInfo[1] - durationInfo[0];
                    long playingTime = programTime + seekableduration - duration;
                    String timeInString = Util.stringForProgramTime(playingTime);

                    String live = "Live";
                    if (mActivity != null)
                        live = mActivity.getString(R.string.time_shift_live);
                    // An offset of zero or less shows the live text instead of a clock time.
                    mPosition_over_duration.setText((duration <= 0) ? live : timeInString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return position;
    }

    /**
     * Puts the STB date-time label centred over the seek bar thumb and just above the controller
     * container. For example, with the container at screen x 40, paddings of 10 and 16, a width of
     * 1016, right padding 16, progress 5000 and a 120 px label, x = 40 + 10 + 16 + 492 - 60 = 498.
     */
    private void moveDurationContainer() {

        if (current_date_time_for_seekbar_container == null || media_controller_container == null)
            return;
        int[] location = new int[2];
        media_controller_container.getLocationOnScreen(location);
        // move current_date_time_for_seekbar_container according to seekbar position
        int x = location[0] + seekbar_container.getPaddingLeft()
                + seekBar.getPaddingLeft()
                + (int) (seekBar.getProgress() / (float) seekBar.getMax()
                * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()))
                - current_date_time_for_seekbar.getWidth() / 2;
        int y = location[1] - current_date_time_for_seekbar.getHeight() - mActivity.getResources().getDimensionPixelSize(R.dimen.timebox_padding_bottom);
        // scrollBy is relative and shifts content the opposite way from its arguments. Scrolling
        // by old minus new moves the label's content to the new x and y, starting from currentX
        // and currentY, which both begin at 0.
        current_date_time_for_seekbar_container.scrollBy(currentX - x, currentY - y);
        currentY = y;
        currentX = x;
    }

    @Override
    public void onClick(final View v) {
        // Compares view identity to choose the action; a click from any other view does nothing.
        if (v == play_button_layout) {
            playorpause();
        } else {
            if (v == setting_button_layout) {
                if (viewEventListener != null)
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SETTING);
            } else {
                if (v == fullscreen) {
                    if (viewEventListener != null)
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.FULL_SCREEN);
                } else {
                    if (v == close) {
                        if (viewEventListener != null)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLOSE);
                    }
                }
            }
        }
    }

    /**
     * Both branches run on the UI thread and read isPlaying there, not at call time. On STB only
     * the text changes; elsewhere both the icon and the text change.
     */
    public void updatePausePlay() {
        if (mActivity == null || mPlayer == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer.isPlaying()) {
                    if (deviceType == DeviceType.STB && play_title != null) {
                        play_title.setText(mActivity.getString(R.string.time_shift_pause));
                    } else if (deviceType != DeviceType.STB && play_button != null && play_title != null) {
                        play_button.setImageResource(R.drawable.btn_player_pause);
                        play_title.setText(R.string.pause);
                    }

                } else {
                    if (deviceType == DeviceType.STB && play_title != null) {
                        play_title.setText(mActivity.getString(R.string.time_shift_play));
                    } else if (deviceType != DeviceType.STB && play_button != null && play_title != null) {
                        play_button.setImageResource(R.drawable.btn_player_play);
                        play_title.setText(R.string.play);
                    }
                }
            }
        });
    }

    /**
     * Does nothing in the STB layout, where fullscreen stays null.
     */
    private void updateFullScreen() {
        if (mActivity == null || fullscreen == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Titles and the minimise icon show only in the two full-screen states; any other
                // status, including null, gets the expand icon and hidden titles.
                if (currentDisplayStatus == DisplayStatus.FULL_SCREEN_LANDSCAPE
                        || currentDisplayStatus == DisplayStatus.FULL_SCREEN_PORTRAIT) {
                    titleVisibility(true);
                    fullscreen.setImageResource(R.drawable.btn_player_mini);
                } else {
                    titleVisibility(false);
                    fullscreen.setImageResource(R.drawable.btn_player_full);
                }
            }
        });


    }

    private void titleVisibility(boolean isVisible) {
        if (mActivity != null) {
            final boolean visible = isVisible;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (play_title != null)
                        play_title.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (setting_title != null)
                        setting_title.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (mTitle != null)
                        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
                    // The close button follows mShowClose, whatever the full-screen state.
                    if (close != null)
                        close.setVisibility(mShowClose ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void setTitle(final String title) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTitle != null)
                        mTitle.setText(title);
                }
            });
    }

    /**
     * STB only. Gives the TimeShiftSeekBar four labels: three negative offsets at the full,
     * two-thirds and one-third duration, and a real-time label for the live end. For example, a
     * duration of 3,600,000 ms passes 3,600,000, 2,400,000 and 1,200,000 to
     * Util.stringForSectionTime.
     */
    public void sectionTime() {
        if (seekBar != null && mPlayer != null && deviceType == DeviceType.STB) {
            int duration = mPlayer.getDuration();
            // Integer division; any remainder of duration/3 is dropped from the two inner marks.
            int average_time = duration / 3;
            String[] sectionTimes = new String[4];
            for (int i = 0; i < 4; i++) {
                if (i == 3) {
                    sectionTimes[i] = mActivity.getString(R.string.time_shift_real_time);
                } else {
                    sectionTimes[i] = "-" + Util.stringForSectionTime(mActivity, duration - (average_time * i));
                }
            }
            ((TimeShiftSeekBar) seekBar).setSectionTime(sectionTimes);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (!fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            // but we need set current time position.
            moveDurationContainer();
            return;
        } else if (mPlayer != null) {
            long totalDuration = mPlayer.getDuration();

            // Maps the dragged progress to a position in the same 0..totalDuration scale used
            // elsewhere; totalDuration - newposition is the offset behind live that the drag would
            // give.
            long newposition = (totalDuration * progress) / 10000L;
            if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                String live = "Live";
                if (mActivity != null)
                    live = mActivity.getString(R.string.time_shift_live);
                // STB shows the offset as a negative running time while dragging; the real seek
                // waits for onStopTrackingTouch.
                mPosition_over_duration.setText((totalDuration - newposition) > 0 ? "-" + Util.stringForTime((int) (totalDuration - newposition)) : live);
            } else {
                if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                    NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
                    long programTime = mPlayer.getProgramTime();
                    long duration = totalDuration - newposition;
                    if (player != null) {
                        try {
                            long[] durationInfo = player.getSeekableRangeInfo();
                            // A null seekable range leaves the label unchanged.
                            if (durationInfo != null) {
                                long seekableduration = durationInfo[1] - durationInfo[0];
                                long playingTime = programTime + seekableduration - duration;
                                String timeInString = Util.stringForProgramTime(playingTime);
                                String live = "Live";
                                if (mActivity != null)
                                    live = mActivity.getString(R.string.time_shift_live);
                                mPosition_over_duration.setText((duration <= 0) ? live : timeInString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * mDragging makes setProgress return early, so the tick does not overwrite the thumb or labels
     * during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        mDragging = true;
        show(0); // keep the controller shown without auto-hide while dragging

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Stays -1 unless the player reports a seekable range; in that case no seek event is sent
        // and mOffset is kept.
        long totalTime = -1;
        if (mPlayer != null) {
            int progress = bar.getProgress();
            long totalDuration = mPlayer.getDuration();
            long newposition = (totalDuration * progress) / 10000L;
            long duration = 0;
            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
            if (player != null) {
                long[] durations = player.getSeekableRangeInfo();
                if (durations != null) {
                    duration = totalDuration - newposition;
                    // Turns the offset behind live into an absolute target counted back from the
                    // range end. For example, with range end 4,600,000 and an offset of 900,000,
                    // newposition becomes 3,700,000.
                    newposition = (durations[1] - duration);
                    totalTime = duration;
                    mSeekToPosition = newposition;
                }
            }
            if (totalTime >= 0) {
                boolean isTimeShift = totalTime >= DEFAULT_TIMESHIFT_MODE_TIME;
                // A smaller new offset means moving toward live, so it is reported as
                // SEEK_FORWARD; a larger one is SEEK_BACKWARD.
                if (mOffset > totalTime)
                    this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD, totalTime, isTimeShift);
                else if (mOffset < totalTime)
                    this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD, totalTime, isTimeShift);
                else
                    this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY, totalTime, isTimeShift);
                mOffset = totalTime;
            }

            if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                String live = "Live";
                if (mActivity != null)
                    live = mActivity.getString(R.string.time_shift_live);
                mPosition_over_duration.setText((mOffset) > 0 ? "-" + Util.stringForTime((int) mOffset) : live);
            }

            // Seeks at once, with no SEEK_TO delay. It also ends any pause state, since mPause is
            // cleared.
            mPlayer.seekTo((int) newposition);
            mPause = false;
        }
        mDragging = false;
        if (viewEventListener != null)
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);
        // Restarts the normal 3 s auto-hide that show(0) turned off when dragging began.
        show();
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates this
     * controller, so every message below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    int pos = 0;

                    // During playback the tick refreshes the labels and calls itself again about
                    // once a second. In every other case it still calls itself again every 1000
                    // ms, so it never stops on its own; only hide and show remove it.
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        pos = setProgress();
                        // align the next update to the next whole second
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    } else {
                        Message msgNew = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msgNew, 1000);
                        // Paused and visible: the live edge keeps moving, so the thumb slides back
                        // by the wall-clock time spent paused. For example, with a total of
                        // 3,600,000 ms, saved progress 10000 and 60,000 ms paused, the position is
                        // 3,540,000, progress 9833, and mOffset 60,000.
                        if (!mDragging && mShowing && mPlayer != null && !mPlayer.isPlaying() && mPause
                                && seekBar != null && mCurrentSystemTime > 0) {
                            int dragPosition = mCurrentSeekBarProgress;
                            long totalDuration = mPlayer.getDuration();
                            if (totalDuration > 0) {
                                long newposition = (totalDuration * dragPosition) / 10000L;
                                long duration = newposition - (System.currentTimeMillis() - mCurrentSystemTime);
                                if (duration < 0) {
                                    duration = 0;
                                } else if (duration > totalDuration) {
                                    duration = totalDuration;
                                }
                                // Divides by totalDuration, which the check above keeps greater
                                // than zero.
                                dragPosition = (int) ((duration * 10000L) / totalDuration);
                                seekBar.setProgress(dragPosition);

                                duration = totalDuration - duration;
                                if (duration > mPlayer.getDuration())
                                    duration = mPlayer.getDuration();
                                mOffset = duration;
                                if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                                    String live = "Live";
                                    if (mActivity != null)
                                        live = mActivity.getString(R.string.time_shift_live);
                                    mPosition_over_duration.setText((duration) > 0 ? "-" + Util.stringForTime((int) duration) : live);
                                } else {
                                    if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                                        setProgress();
                                    }
                                }
                            }
                        } else if (mPlayer != null && !mPlayer.isPlaying() && mPause) {
                            // This branch has no check that totalDuration is above zero; it only
                            // works out the offset and does not divide.
                            int dragPosition = mCurrentSeekBarProgress;
                            long totalDuration = mPlayer.getDuration();
                            long newposition = (totalDuration * dragPosition) / 10000L;
                            long duration = newposition - (System.currentTimeMillis() - mCurrentSystemTime);
                            if (duration < 0) {
                                duration = 0;
                            } else if (duration > totalDuration) {
                                duration = totalDuration;
                            }
                            duration = totalDuration - duration;
                            if (duration > mPlayer.getDuration())
                                duration = mPlayer.getDuration();
                            mOffset = duration;
                            if (duration >= DEFAULT_TIMESHIFT_MODE_TIME) {
                                time_shift_icon.setVisibility(View.VISIBLE);
                            } else {
                                time_shift_icon.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case SEEK_TO:
                    // msg.obj carries the offset behind live from setSeekProgress: 0 means live
                    // and -1 means no seekable range was known.
                    long seekToTime = -1;
                    if (msg != null && msg.obj != null)
                        seekToTime = (Long) msg.obj;
                    if (mPlayer != null) {
                        // An offset of 0 jumps to the live position through the engine. Any other
                        // value, including -1, seeks to mSeekToPosition.
                        if (seekToTime == 0) {
                            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
                            if (player != null)
                                player.gotoCurrentLivePosition();
                        } else {
                            mPlayer.seekTo((int) mSeekToPosition);
                        }
                        mPause = false;
                    }

                    if (viewEventListener != null)
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);
                    // Seek direction is reported only when a real offset was given, using the same
                    // rule as onStopTrackingTouch, and mOffset is then updated.
                    if (seekToTime >= 0) {
                        boolean isTimeShift = seekToTime >= DEFAULT_TIMESHIFT_MODE_TIME;
                        if (mOffset > seekToTime)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD, seekToTime, isTimeShift);
                        else if (mOffset < seekToTime)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD, seekToTime, isTimeShift);
                        else
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY, seekToTime, isTimeShift);
                        mOffset = seekToTime;
                    }
                    if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                        String live = "Live";
                        if (mActivity != null)
                            live = mActivity.getString(R.string.time_shift_live);
                        mPosition_over_duration.setText((mOffset) > 0 ? "-" + Util.stringForTime((int) mOffset) : live);
                    }
                    if (mOffset >= DEFAULT_TIMESHIFT_MODE_TIME) {
                        time_shift_icon.setVisibility(View.VISIBLE);
                    } else {
                        time_shift_icon.setVisibility(View.GONE);
                    }
                    // Ends the mDragging hold that setSeekProgress set, so the progress tick can
                    // update the bar again.
                    mDragging = false;
                    break;
            }
        }
    };

    @Override
    public void initialize() {
        initView();

    }

    @Override
    public void setViewEventListener(ViewEventListener listener) {
        this.viewEventListener = listener;
    }

    @Override
    public ViewGroup getLayoutContainer() {
        // This controller exposes its root only through getContainerView; the lookup methods here
        // return null.
        return null;
    }

    @Override
    public View getContainerView() {
        return controller;
    }

    @Override
    public View getViewById(int viewId) {
        return null;
    }

    @Override
    public View getViewByTag(Object tagValue) {
        return null;
    }

    @Override
    public void onViewEventComplete(ViewEvent event, Object... extraValues) {

    }

    @Override
    public <E extends ViewEvent> void setViewVisibility(E viewEvent, int visibility) {
        // Only the CLOSE event changes anything here, and it takes effect the next time
        // titleVisibility runs.
        if (PlayerUIControllerViewEvent.CLOSE == viewEvent) {
            if (visibility == View.VISIBLE) {
                mShowClose = true;
            } else {
                mShowClose = false;
            }
        }

    }

    @Override
    public void setViewStatus(VideoPlayerUIComponent component, DisplayStatus displayStatus) {
        if (component == VideoPlayerUIComponent.TIME_SHIFT_PLAYER_UICONTROLLER && displayStatus == DisplayStatus.SHOW_TIME_SHIFT_UICONTROLLER) {
            // Asked to show, the controller stays up with no auto-hide until a HIDE status or
            // hide() is called.
            show(0);
        } else if (component == VideoPlayerUIComponent.TIME_SHIFT_PLAYER_UICONTROLLER && displayStatus == DisplayStatus.HIDE_TIME_SHIFT_UICONTROLLER) {
            hide();
        } else if (component == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
            currentDisplayStatus = displayStatus;
            updateFullScreen();
        }

    }

    /**
     * Toggles on the player's current state and then refreshes the button label.
     */
    public void playorpause() {
        if(mPlayer != null)
        {
            if (mPlayer.isPlaying()) {
                pause();
            } else {
                play();
            }
        }
        updatePausePlay();
    }

    /**
     * Resumes after a pause. waitTime is the position at pause minus the start of the seekable
     * range at pause. If the pause lasted longer than that, the bar goes to 0 and the player seeks
     * at once to the oldest position. Otherwise the thumb is pulled back by the time spent paused
     * before controlstart. For example, with a position of 500,000, a start of 200,000 and 400,000
     * ms paused, 400,000 > 300,000, so it jumps to the start.
     */
    public void play() {
        if (mPlayer != null) {
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PLAY_BUTTON);
            long waitTime = mCurrentPosition - mCurrentRealStartTime;
            if (mCurrentSystemTime > 0 && System.currentTimeMillis() - mCurrentSystemTime > waitTime && mPause) {
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                // Progress 0 gives an offset equal to the total duration, and isDelay false sends
                // SEEK_TO at once instead of after 1.5 s.
                setSeekProgress(0, false);
            } else {
                if (mCurrentSystemTime > 0 && mPlayer.getDuration() > 0) {
                    int dragPosition = mCurrentSeekBarProgress;
                    long totalDuration = mPlayer.getDuration();
                    long newposition = (totalDuration * dragPosition) / 10000L;

                    long duration = newposition - (System.currentTimeMillis() - mCurrentSystemTime);
                    if (duration < 0) {
                        duration = 0;
                    } else if (duration > totalDuration) {
                        duration = totalDuration;
                    }
                    dragPosition = (int) ((duration * 10000L) / totalDuration);
                    seekBar.setProgress(dragPosition);

                    duration = totalDuration - duration;
                    if (duration > mPlayer.getDuration())
                        duration = mPlayer.getDuration();
                    mOffset = duration;
                    if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                        String live = "Live";
                        if (mActivity != null)
                            live = mActivity.getString(R.string.time_shift_live);
                        mPosition_over_duration.setText((duration) > 0 ? "-" + Util.stringForTime((int) duration) : live);
                    } else {
                        if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                            setProgress();
                        }
                    }
                }
                mPlayer.controlstart();
            }
            // Clears the pause snapshot so that a later play without a pause takes the plain
            // controlstart path.
            mCurrentSystemTime = 0;
            mCurrentPosition = 0;
            mCurrentRealStartTime = 0;
            mCurrentSeekBarProgress = 0;
            mPause = false;
        }
    }

    /**
     * Pauses the player and saves what play and the paused tick need: the position, the wall-clock
     * time, the seek bar progress and the start of the seekable range. It then shows the program
     * clock time at the paused point.
     */
    public void pause() {
        if (mPlayer != null) {
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PAUSE_BUTTON);
            mPlayer.controlpause();
            mCurrentPosition = mPlayer.getCurrentPosition();
            mCurrentSystemTime = System.currentTimeMillis();
            if (seekBar != null) {
                mCurrentSeekBarProgress = seekBar.getProgress();
            }
            int dragPosition = mCurrentSeekBarProgress;
            long totalDuration = mPlayer.getDuration();
            long newposition = (totalDuration * dragPosition) / 10000L;
            if (newposition < 0) {
                newposition = 0;
            } else if (newposition > totalDuration) {
                newposition = totalDuration;
            }
            // newposition becomes the offset behind live here, not a position.
            newposition = totalDuration - newposition;
            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
            long programTime = mPlayer.getProgramTime();
            if (player != null) {
                long[] duration = player.getSeekableRangeInfo();
                if (duration != null) {
                    long seekableduration = duration[1] - duration[0];
                    mCurrentRealStartTime = duration[0];
                    long playingTime = programTime + seekableduration - newposition;

                    String timeInString = Util.stringForProgramTime(playingTime);
                    mPosition_over_duration.setText(timeInString);
                }
            }

            mPause = true;
        }
    }

    /**
     * Moves the thumb to the live end and, after the usual 1.5 s delay, sends SEEK_TO with offset
     * 0, which jumps to the live position.
     */
    public void seekToRealTime() {
        if (seekBar != null) {
            seekBar.setProgress(10000);
        }
        setSeekProgress(0, true);
    }

    /**
     * Each press moves 30 s away from live. For example, at progress 10000 with a total of
     * 3,600,000 ms, the thumb goes to 3,570,000 ms, which is progress 9916 and an offset of 30,000
     * ms.
     */
    public void backWard() {

        setSeekProgress(-sDefaultSeekTime, true);
    }

    public void forWard() {

        setSeekProgress(sDefaultSeekTime, true);
    }

    /**
     * Moves the thumb by seekTime milliseconds, clamped to 0..totalDuration. It updates the labels
     * and mSeekToPosition, then queues one SEEK_TO carrying the new offset. Any SEEK_TO already
     * pending is removed first, so a quick run of presses with isDelay set leads to one seek 1.5 s
     * after the last press.
     */
    public void setSeekProgress(final long seekTime, final boolean isDelay) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set before the work so the progress tick cannot overwrite the thumb during
                    // the wait; the SEEK_TO handler clears it.
                    mDragging = true;
                    mHandler.removeMessages(SEEK_TO);
                    long duration = -1;
                    long newposition = -1;
                    if (seekBar != null && mPlayer != null) {
                        int dragPosition = seekBar.getProgress();
                        long totalDuration = mPlayer.getDuration();
                        newposition = (totalDuration * dragPosition) / 10000L;
                        newposition = newposition + seekTime;
                        if (newposition < 0) {
                            newposition = 0;
                        } else if (newposition > totalDuration) {
                            newposition = totalDuration;
                        }

                        // A total duration of zero gives progress 0, which avoids dividing by
                        // zero.
                        dragPosition = totalDuration > 0 ? (int) ((newposition * 10000L) / totalDuration) : 0;
                        seekBar.setProgress(dragPosition);

                        NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
                        if (player != null) {
                            long[] durations = player.getSeekableRangeInfo();
                            if (durations != null) {
                                duration = totalDuration - newposition;
                                newposition = (durations[1] - duration);
                                mSeekToPosition = newposition;
                                if (mCurrentDateTime != null && deviceType == DeviceType.STB) {
                                    long programTime = mPlayer.getProgramTime();
                                    // mSeekToPosition minus the range start is the position inside
                                    // the window, so this gives the same clock time that
                                    // setProgress works out from the window length and the offset.
                                    long playingTime = mSeekToPosition + programTime - durations[0];
                                    String timeInString = Util.stringForProgramTime(playingTime);
                                    String live = "Live";
                                    if (mActivity != null)
                                        live = mActivity.getString(R.string.time_shift_live);
                                    mCurrentDateTime.setText(timeInString == null ? live : timeInString);
                                    if (current_date_time_for_seekbar != null) {
                                        current_date_time_for_seekbar.setText(timeInString != null ? timeInString : live);
                                    }
                                } else if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                                    long programTime = mPlayer.getProgramTime();
                                    long playingTime = mSeekToPosition + programTime - durations[0];
                                    String timeInString = Util.stringForProgramTime(playingTime);
                                    String live = "Live";
                                    if (mActivity != null)
                                        live = mActivity.getString(R.string.time_shift_live);
                                    mPosition_over_duration.setText((duration <= 0) ? live : timeInString);
                                }
                            }
                        }
                    }
                    moveDurationContainer();
                    if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                        String live = "Live";
                        if (mActivity != null)
                            live = mActivity.getString(R.string.time_shift_live);
                        // duration stays -1 when there is no player or no seekable range, and the
                        // STB label then shows live.
                        mPosition_over_duration.setText((duration) > 0 ? "-" + Util.stringForTime((int) duration) : live);
                    }
                    Message msg = mHandler.obtainMessage(SEEK_TO);
                    msg.obj = duration;
                    mHandler.removeMessages(SEEK_TO);
                    if (isDelay) {
                        mHandler.sendMessageDelayed(msg, sDefaultSeekToTimeout);
                    } else {
                        mHandler.sendMessage(msg);
                    }
                }
            });
    }

    /**
     * Returns the program clock time for the thumb shifted by seekTime milliseconds, clamped to
     * the bar, without moving the thumb or seeking. It returns 0 when there is no player, seek bar
     * or seekable range.
     */
    public long getCurrentDateTime(long seekTime) {
        long totalTime = 0;
        if (mPlayer != null && seekBar != null) {
            int dragPosition = seekBar.getProgress();
            long totalDuration = mPlayer.getDuration();
            long newposition = (totalDuration * dragPosition) / 10000L;
            newposition = newposition + seekTime;
            if (newposition < 0) {
                newposition = 0;
            } else if (newposition > totalDuration) {
                newposition = totalDuration;
            }
            long duration = totalDuration - newposition;
            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
            if (player != null) {
                long[] durations = player.getSeekableRangeInfo();
                long programTime = mPlayer.getProgramTime();
                if (durations != null) {
                    long seekableduration = durations[1] - durations[0];
                    // Uses the same clock formula as setProgress: program time plus the window
                    // length minus the offset behind live.
                    long playingTime = programTime + seekableduration - duration;
                    totalTime = playingTime;
                }
            }
        }
        return totalTime;
    }
}
