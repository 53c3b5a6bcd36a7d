/*
 * Creates its MediaPlayer when the surface exists, then polls once a second through a Timer whose
 * task posts to a Handler, so update() touches the SeekBar on the thread that built the Handler.
 * playUrl, play and pause need surfaceCreated to have run first, since they call mediaPlayer
 * directly. stop() cancels the timer and releases the player, which leaves mediaPlayer null until
 * the surface is created again.
 */
package com.cydara.tvbweekly.zone.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a URL on a SurfaceView and moves the SeekBar with playback (seeking is the SeekBar
 * listener's). mediaPlayer is null until the surface exists; pos is the percent played. The
 * completion handler is told when a video ends.
 */
public class Player implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

	public MediaPlayer mediaPlayer;
	public int pos = 0;

	private final SeekBar skbProgress;
	private final Handler completionHandler;
	private final Handler handler = new Handler();
	private Timer timer;

	public Player(SurfaceView surfaceView, SeekBar skbProgress, Handler completionHandler) {
		this.skbProgress = skbProgress;
		this.completionHandler = completionHandler;
		surfaceView.getHolder().addCallback(this);
	}

	/** Prepares and starts url; returns its duration in ms (0 when it cannot be played). */
	public int playUrl(String url) {
		try {
			// reset() puts the player back in its idle state, so a new data source can be set
			// after an earlier video; pos starts again at 0.
			mediaPlayer.reset();
			pos = 0;
			mediaPlayer.setDataSource(url);
			// prepare() is synchronous: it blocks the caller until the stream is ready or throws,
			// and any exception makes the result 0.
			mediaPlayer.prepare();
			mediaPlayer.start();
			return mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		// The first run is at once, then every 1000 ms; the timer thread only posts, and update()
		// runs on the Handler's thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						update();
					}
				});
			}
		}, 0, 1000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void update() {
		// Skipped while the user presses the SeekBar so a drag is not overwritten, and while
		// paused, so pos keeps its last value.
		if (mediaPlayer == null || !mediaPlayer.isPlaying() || skbProgress.isPressed()) {
			return;
		}
		int duration = mediaPlayer.getDuration();
		if (duration > 0) {
			long position = mediaPlayer.getCurrentPosition();
			// Example: position 45000 ms of 180000 gives pos 25, and with a SeekBar max of 1000
			// the bar goes to 250; position is long so position * max does not overflow int.
			pos = (int) (position * 100 / duration);
			skbProgress.setProgress((int) (position * skbProgress.getMax() / duration));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The last poll can leave pos short of 100, so completion sets pos and the bar to the end
		// before the empty message goes out.
		pos = 100;
		skbProgress.setProgress(skbProgress.getMax());
		completionHandler.sendMessage(completionHandler.obtainMessage());
	}
}
