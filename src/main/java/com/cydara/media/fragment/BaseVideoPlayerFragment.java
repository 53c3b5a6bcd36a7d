package com.cydara.media.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;

/**
 * Base of the player fragments that VideoPlayerFactory hands out, with the callbacks through which
 * a player tells its host what happens.
 */
public abstract class BaseVideoPlayerFragment extends Fragment {

    /** A control the user touched: VideoPlayerAction. */
    public interface PlayerAction {
    }

    /** A kind of tracking event: VideoPlayerTrackingType. */
    public interface TrackingType {
    }

    public enum PlayerStatus {
        MAIN_VIDEO_START,
        MAIN_VIDEO_PLAY,
        MAIN_VIDEO_PAUSE,
        MAIN_VIDEO_END,
        MAIN_VIDEO_COMPLETION,
        MAIN_VIDEO_ERROR,
        IN_STREAM_AD_START,
        IN_STREAM_AD_END,
        IN_STRRAM_AD_ERROR,
        SHARING_START,
        SHARING_END,
        ORIENTATION_CHANGE,
        INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER
    }

    public interface TvbPlayerLifeCycleListener {
        void onTvbPlayerChangeStatus(PlayerStatus action, Object... params);

        /** params[0] is the error code as a String. */
        void onTvbPlayerError(PlayerStatus action, Object... params);

        void onTvbPlayerShareToSocialNetwork(Object... params);

        void onTvbPlayerAction(PlayerAction action, Object... params);
    }

    public interface TvbPlayerTrackingController {
        void doTvbInStreamAdTracking(TrackingType type, Object... params);

        void doTvbPlayerVideoTracking(Object... params);

        void doTvbPlayerPageImpressionTracking(Object... params);

        void doTvbPlayerClickEventTracking(Object... params);
    }

    protected Bundle bundle;
    protected TvbPlayerLifeCycleListener lifeCycleListener;
    protected TvbPlayerTrackingController trackingController;

    /** Shows the player on the surface and reports its errors as MAIN_VIDEO_ERROR. */
    protected void attach(final MediaPlayer player, SurfaceView surface) {
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (lifeCycleListener != null) {
                    lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(what));
                }
                return true;
            }
        });
    }

    /** Plays another video, with the same bundle keys. */
    public abstract void updateVideo(Bundle bundle);

    public abstract void forceStop();

    public abstract void changeSubtitle(String subtitle, String defaultSubtitle);

    /** May come before the view exists. */
    public abstract void setUIStatus(VideoPlayerUIComponent component, DisplayStatus status);
}
