/*
 * Plays one video at a time on a MediaPlayer drawn to the layout's surface. When the bundle has an
 * ad tag, an IMAManager first drives a second MediaPlayer through the AdPlayerControl methods, and
 * content starts when it calls onVideoAdFetchFailure. onCreateView wires the views and listeners,
 * then runs showVideo, start and the progress loop; updateVideo calls forceStop and then repeats
 * showVideo and start for a new bundle. The prepared flag gates every use of the main player's
 * position and controls. Status, action and tracking events reach the host only when its listener
 * or controller is set.
 */
package com.cydara.media.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.media.constant.BundleKey;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.extension.ima.IMAManager;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;

/**
 * The VOD player: plays the bundle's video_path with android.media.MediaPlayer, after a pre-roll
 * run through IMAManager when the bundle has an ad_tag.
 */
public class NexStreamingPlayerFragment extends BaseVideoPlayerFragment implements AdPlayerControl,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Made with the fragment and reused for each video through reset; released only in onDestroy.
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Null whenever no ad is loaded; loadAd makes a fresh one and stopAd releases it.
     */
    private MediaPlayer adPlayer;
    /**
     * Set only while an ad tag is being served; forceStop destroys it and clears it to null.
     */
    private IMAManager ima;
    /**
     * True from onPrepared until forceStop; the main player is only queried or controlled while it
     * is true.
     */
    private boolean prepared = false;
    /**
     * Set by the first playContent for a video and cleared by updateVideo, so repeated calls from
     * the ad flow don't set the data source again.
     */
    private boolean contentRequested = false;
    /**
     * Set when an ad starts, so IN_STREAM_AD_END is reported only after an IN_STREAM_AD_START.
     */
    private boolean adStarted = false;
    /**
     * The last full-screen state asked for, kept so it can be applied once the button exists or
     * after a rotation.
     */
    private DisplayStatus fullScreenStatus;
    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();

    private ViewGroup adContainer;
    private TextView titleText, timeText;
    private Button playPauseButton, nextEpisodeButton, fullScreenButton;
    private SeekBar seekBar;

    /**
     * Runs every 500 ms. The seek bar works in ms: at 65 s of a 300 s video it reads 65000 of
     * 300000. It reposts itself even before preparation, so it must be removed during a seek drag
     * and in onDestroy.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (prepared && seekBar != null) {
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(player.getCurrentPosition());
                timeText.setText(Util.castToReadableTime(player.getCurrentPosition()) + "/"
                        + Util.castToReadableTime(player.getDuration()));
            }
            handler.postDelayed(this, 500);
        }
    };

    public MediaPlayer getPlayer() {
        return player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are used only when the factory has not already set the bundle.
        if (bundle == null) {
            bundle = getArguments();
        }
        View view = inflater.inflate(R.layout.fragment_nexstreaming_player, container, false);
        attach(player, (SurfaceView) view.findViewById(R.id.player_surface));
        adContainer = (ViewGroup) view.findViewById(R.id.player_ad_container);
        titleText = (TextView) view.findViewById(R.id.player_title);
        timeText = (TextView) view.findViewById(R.id.player_time);
        seekBar = (SeekBar) view.findViewById(R.id.player_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton = (Button) view.findViewById(R.id.player_play_pause_button);
        nextEpisodeButton = (Button) view.findViewById(R.id.player_next_episode_button);
        fullScreenButton = (Button) view.findViewById(R.id.player_full_screen_button);
        playPauseButton.setOnClickListener(this);
        nextEpisodeButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        view.findViewById(R.id.player_close_button).setOnClickListener(this);
        // Seeks to the bundle's START_TIME (default 0) before starting, and only then reports
        // MAIN_VIDEO_START.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.seekTo(bundle.getInt(BundleKey.START_TIME, 0));
                mp.start();
                status(PlayerStatus.MAIN_VIDEO_START);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                status(PlayerStatus.MAIN_VIDEO_COMPLETION);
            }
        });
        // showVideo needs the views found above, so it must follow them. start may begin either
        // the ad or the content at once.
        showVideo();
        start();
        handler.post(progressUpdater);
        return view;
    }

    @Override
    public void onDestroy() {
        // The order matters: forceStop clears prepared and reports MAIN_VIDEO_END before the
        // player is released.
        handler.removeCallbacks(progressUpdater);
        forceStop();
        player.release();
        super.onDestroy();
    }

    @Override
    public void updateVideo(Bundle bundle) {
        this.bundle = bundle;
        forceStop();
        // reset returns the player to idle so setDataSource can be called again, and clearing
        // contentRequested lets playContent run for the new bundle.
        player.reset();
        contentRequested = false;
        showVideo();
        start();
    }

    /** Stops the video and any ad. */
    @Override
    public void forceStop() {
        // MAIN_VIDEO_END is sent only if the video had been prepared; an unprepared player is not
        // stopped.
        if (prepared) {
            prepared = false;
            player.stop();
            status(PlayerStatus.MAIN_VIDEO_END);
        }
        stopAd();
        if (ima != null) {
            ima.destroy();
            ima = null;
        }
    }

    @Override
    public void changeSubtitle(String subtitle, String defaultSubtitle) {
        if (titleText != null) {
            // Falls back to defaultSubtitle only when subtitle is null; an empty subtitle is shown
            // as it is.
            titleText.setText(subtitle != null ? subtitle : defaultSubtitle);
        }
    }

    @Override
    public void setUIStatus(VideoPlayerUIComponent component, DisplayStatus status) {
        // Only the full-screen button is handled. Before the view exists, the state is just
        // stored.
        if (component == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
            fullScreenStatus = status;
            if (fullScreenButton != null) {
                // Both full-screen states show "Exit full screen"; both non-full-screen states
                // show "Full screen".
                boolean full = status == DisplayStatus.FULL_SCREEN_LANDSCAPE || status == DisplayStatus.FULL_SCREEN_PORTRAIT;
                fullScreenButton.setText(full ? "Exit full screen" : "Full screen");
            }
        }
    }

    /**
     * Reapplies the stored state; isLandscape is not used.
     */
    public void onConfigurationChanged(boolean isLandscape) {
        if (fullScreenStatus != null) {
            setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, fullScreenStatus);
        }
    }

    private void showVideo() {
        titleText.setText(bundle.getString(BundleKey.TITLE));
        // Hidden when NEXT_EPISODE_NAME is null or empty.
        nextEpisodeButton.setVisibility(TextUtils.isEmpty(bundle.getString(BundleKey.NEXT_EPISODE_NAME)) ? View.GONE : View.VISIBLE);
        playPauseButton.setText("Pause");
        if (fullScreenStatus != null) {
            setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, fullScreenStatus);
        }
    }

    /** The pre-roll first when there is an ad tag, else the video at once. */
    private void start() {
        String adTag = bundle.getString(BundleKey.ADTAG);
        // With an ad tag, content waits until IMAManager calls onVideoAdFetchFailure. The manager
        // gets this fragment as its ad player.
        if (TextUtils.isEmpty(adTag)) {
            playContent();
        } else {
            ima = new IMAManager(getActivity());
            ima.setAdUiContainer(adContainer);
            ima.setAdPlayerControl(this);
            ima.initAdAgent(adTag);
        }
    }

    private void playContent() {
        if (contentRequested) {
            return;
        }
        contentRequested = true;
        // prepareAsync returns at once and onPrepared starts playback. If a call throws,
        // MEDIA_ERROR_UNKNOWN is reported as the error code string.
        try {
            player.setDataSource(bundle.getString(BundleKey.VIDEO_PATH));
            player.prepareAsync();
        } catch (Exception e) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayer.MEDIA_ERROR_UNKNOWN));
            }
        }
    }

    private void status(PlayerStatus status) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(status);
        }
    }

    private void action(VideoPlayerAction action) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerAction(action);
        }
    }

    private void track(VideoPlayerTrackingType type, Object... params) {
        if (trackingController != null) {
            trackingController.doTvbInStreamAdTracking(type, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the play/pause, full-screen or next-episode button counts as
        // the close button, the only other view given this listener.
        int id = v.getId();
        if (id == R.id.player_play_pause_button) {
            // Ignored until the video is prepared.
            if (!prepared) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
                playPauseButton.setText("Play");
                status(PlayerStatus.MAIN_VIDEO_PAUSE);
                action(VideoPlayerAction.PAUSE_BUTTON_CLICKED);
            } else {
                player.start();
                playPauseButton.setText("Pause");
                status(PlayerStatus.MAIN_VIDEO_PLAY);
                action(VideoPlayerAction.PLAY_BUTTON_CLICKED);
            }
        } else if (id == R.id.player_full_screen_button) {
            // Full screen and next episode are only reported; the host acts on them.
            action(VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED);
        } else if (id == R.id.player_next_episode_button) {
            action(VideoPlayerAction.NEXT_EPISODE_BUTTON_CLICKED);
        } else {
            action(VideoPlayerAction.CLOSE_BUTTON_CLICKED);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop so it doesn't move the thumb under the user's finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (prepared) {
            // The direction is judged against the position before the seek. Dragging from 40000 to
            // 10000 ms reports backward, and landing on the same spot counts as forward.
            int from = player.getCurrentPosition();
            player.seekTo(seekBar.getProgress());
            action(seekBar.getProgress() >= from ? VideoPlayerAction.SEEKBAR_FORWARD_DETECTED
                    : VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED);
        }
        // The loop restarts whether or not a seek happened.
        handler.post(progressUpdater);
    }

    // AdPlayerControl: the ad plays on a second MediaPlayer whose events go back to IMA.

    @Override
    public long getAdDuration() {
        // 0 when no ad player exists.
        return adPlayer == null ? 0 : adPlayer.getDuration();
    }

    @Override
    public long getAdCurrentPosition() {
        return adPlayer == null ? 0 : adPlayer.getCurrentPosition();
    }

    @Override
    public long getPlayerDuration() {
        // 0 until the main video is prepared, which covers the whole pre-roll.
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public long getPlayerCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void loadAd(String url) {
        // Releases any previous ad player first, so only one exists at a time.
        stopAd();
        adPlayer = new MediaPlayer();
        // Completion and playback errors go back to IMA's ad player callback.
        adPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ima.getAdPlayerCallback().onEnded();
            }
        });
        adPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ima.getAdPlayerCallback().onError();
                return true;
            }
        });
        try {
            adPlayer.setDataSource(url);
            // prepare blocks the calling thread until the ad is ready. A failure is reported to
            // IMA as an ad error.
            adPlayer.prepare();
        } catch (Exception e) {
            ima.getAdPlayerCallback().onError();
        }
    }

    @Override
    public void playAd() {
        if (adPlayer != null) {
            adPlayer.start();
            // IMA is told only after the player has actually started.
            ima.getAdPlayerCallback().onPlay();
        }
    }

    @Override
    public void pauseAd() {
        if (adPlayer != null) {
            adPlayer.pause();
            ima.getAdPlayerCallback().onPause();
        }
    }

    @Override
    public void stopAd() {
        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
    }

    @Override
    public void onFinishedVideoAd() {
        // Only the ad player is released here; the content starts in onVideoAdFetchFailure.
        stopAd();
    }

    @Override
    public void onVideoAdFetchSuccess() {
        adStarted = true;
        status(PlayerStatus.IN_STREAM_AD_START);
    }

    /** Content goes on: after the ad, or when there is none. */
    @Override
    public void onVideoAdFetchFailure() {
        // Reports IN_STREAM_AD_END only if an ad start was reported. The guard in playContent
        // makes a second call harmless.
        if (adStarted) {
            adStarted = false;
            status(PlayerStatus.IN_STREAM_AD_END);
        }
        playContent();
    }

    @Override
    public void onVideoAdsDataSendingRequest() {
        track(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST);
    }

    @Override
    public void onVideoAdsDataResponse(boolean isSuccess) {
        track(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE, isSuccess);
    }

    @Override
    public void onVideoAdsEventResponse(boolean isSuccess, int totalAds, int adPosition, int podIndex, double maxDuration) {
        // The tracking params follow the callback's argument order: isSuccess, totalAds,
        // adPosition, podIndex, maxDuration.
        track(VideoPlayerTrackingType.IN_STREAM_ADS_EVENT_RESPONSE, isSuccess, totalAds, adPosition, podIndex, maxDuration);
    }
}
