/*
 * Plays the bundle's video on a MediaPlayer drawn to a SurfaceView made in code, with no controls
 * of its own. onCreateView takes the arguments when the factory left no bundle. It then wires the
 * surface and an onPrepared listener, which starts playback and reports MAIN_VIDEO_START, and asks
 * for preparation. updateVideo and forceStop both reset the same player, and updateVideo then
 * prepares the new bundle. Subtitle, UI-status and configuration calls have no effect.
 */
package com.cydara.media.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cydara.media.constant.BundleKey;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;

/**
 * The live player: plays the bundle's video_path with android.media.MediaPlayer.
 */
public class OctoshapePlayerFragment extends BaseVideoPlayerFragment {

    private final MediaPlayer player = new MediaPlayer();

    public MediaPlayer getPlayer() {
        return player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (bundle == null) {
            bundle = getArguments();
        }
        SurfaceView view = new SurfaceView(getActivity());
        attach(player, view);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (lifeCycleListener != null) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);
                }
            }
        });
        play();
        return view;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    private void play() {
        try {
            player.setDataSource(bundle.getString(BundleKey.VIDEO_PATH));
            player.prepareAsync();
        } catch (Exception e) {
            // Failures are only printed; the host's listener hears nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void updateVideo(Bundle bundle) {
        this.bundle = bundle;
        // reset is needed before setDataSource can be called again on this player.
        player.reset();
        play();
    }

    @Override
    public void forceStop() {
        // Returns the player to idle without any status event. The player is reused until
        // onDestroy releases it.
        player.reset();
    }

    @Override
    public void changeSubtitle(String subtitle, String defaultSubtitle) {
    }

    @Override
    public void setUIStatus(VideoPlayerUIComponent component, DisplayStatus status) {
    }

    public void onConfigurationChanged(boolean isLandscape) {
    }
}
