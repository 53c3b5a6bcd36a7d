package com.cydara.tvbweekly.zone.videoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.VideoView;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

import java.util.List;

/**
 * Polls the VideoView once a second on its own Looper. It reports position and duration to the
 * callbacks on the thread that built this object.
 */
public class VideoViewProgressThread extends Thread {

    private static final int UPDATE = 1;
    private static final int QUIT = 2;
    private VideoView video;
    private List<VideoAdPlayer.VideoAdPlayerCallback> callbacks;
    private Handler uiHandler;
    private Handler threadHandler;

    /**
     * Construct the thread object with the video to track and the callbacks
     * to notify as the video progresses.
     */
    public VideoViewProgressThread(VideoView video, List<VideoAdPlayer.VideoAdPlayerCallback> callbacks) {
        this.video = video;
        this.callbacks = callbacks;
        this.setName("VideoViewProgressThread");

        // This handler binds to the constructing thread's Looper, so construct the object on the
        // UI thread.
        uiHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                return handleUiMessage(msg);
            }
        });
    }

    /**
     * threadHandler is only set inside run(), so call this only after the thread has started.
     */
    public void quit() {
        // Putting QUIT at the front means it runs before any pending UPDATE.
        threadHandler.sendMessageAtFrontOfQueue(
                Message.obtain(threadHandler, QUIT));
    }

    @Override
    public void run() {
        Looper.prepare();
        threadHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                return handleThreadMessage(msg);
            }
        });

        // The first update runs at once. Each later one is scheduled by the one before it.
        threadHandler.sendEmptyMessage(UPDATE);
        Looper.loop();
    }

    protected boolean handleThreadMessage(Message msg) {
        switch (msg.what) {
            case UPDATE:
                update();
                threadHandler.sendEmptyMessageDelayed(UPDATE, 1000);
                return true;

            case QUIT:
                // Pending updates are removed before the loop stops, so none are left queued.
                threadHandler.removeCallbacksAndMessages(null);
                Looper.myLooper().quit();
                return true;

            default:
                return false;
        }
    }

    /**
     * Posts the current position and duration to the UI thread while the video
     * is playing. Called once per second on the background thread. Recovers from
     * an IllegalStateException thrown by the VideoView.
     */
    private void update() {
        try {
            if (video.isPlaying()) {
                // arg1 is the position and arg2 the duration, both in milliseconds.
                uiHandler.sendMessage(Message.obtain(uiHandler, UPDATE, video.getCurrentPosition(), video.getDuration()));
            }
        } catch (IllegalStateException e) {
            Log.d("VideoViewProgressThread", "IllegalStateException during update");
        }
    }

    /**
     * Calls the callbacks on the UI thread.
     */
    protected boolean handleUiMessage(Message msg) {
        switch (msg.what) {
            case UPDATE:
                // Update all callbacks with the current progress and duration in milliseconds.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                    callback.onProgress(msg.arg1, msg.arg2);
                }
                return true;

            default:
                return false;
        }
    }

}
