/*
 * Plays a main video and mid-roll ad videos in one SurfaceView, using a separate MediaPlayer for
 * each and treating whichever is attached to the surface as current for position, pause and seek.
 * fetchMainVideo builds a stream URL from a timestamp and a native call, then prepares
 * asynchronously. MainVideoState decides whether the video starts when preparation finishes or
 * waits for playMainVideo. Outside callers push playback times into updatePlaybackTime, which
 * checks them against the breakpoint list and the section bits in the static Util.adSectionPassed.
 * When a break fires, the resume point is saved, the listener runs the ad, and a new main player
 * is fetched. init must run before playback, because it creates the timeout Handler, its runnables
 * and the surface.
 */
package com.cydara.tvbweekly.zone.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer.VideoAdPlayerCallback;
import com.cydara.mobile.ad.video.api.player.TVBVideoAdPlayer;
import com.cydara.tvbweekly.zone.videoplayer.interfaces.HDPlayerListener;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TVBZoneHDPlayer
		extends LinearLayout
		implements TVBVideoAdPlayer {
	/**
	 * Player being prepared for the main content; startMainVideo moves it into currentMediaPlayer
	 * and then nulls this field.
	 */
	private MediaPlayer mainVideoPlayer = null;
	/**
	 * Player attached to the surface, which is the ad or the main video; duration, position, pause
	 * and seek all act on it, and it is null before the first start.
	 */
	private MediaPlayer currentMediaPlayer = null;
	public boolean withAd = false;
	private int currentVideoDuration = 0;
	/**
	 * Milliseconds to seek to when the main video next starts; a mid-roll sets it 5 seconds past
	 * the break, and playContent may restore it from Util.lastPlayerStopTime.
	 */
	private int mainVideoStartPosition = 0;
	private final List<VideoAdPlayerCallback> callbacks =
			new ArrayList<VideoAdPlayerCallback>(1);
	/**
	 * Seek bar scale: seekTo(2500) on a 600000 ms video targets 600000 * 0.25 = 150000 ms.
	 */
	public static final int SeekBarRange = 10000;
	public int whichQuality;
	private int currPlaybackTime = 0;
	/**
	 * Index of the last ad section started; -1 means none yet.
	 */
	private int currentAdSection = -1;
	private boolean isSeeking = false;
	public boolean draggingSeekBar = false;
	private String contentUrl = null;
	/**
	 * True from the start of a mid-roll until startMainVideo clears it; while true,
	 * updatePlaybackTime makes no break checks.
	 */
	private boolean breaking = false;
	private boolean isLive = false;
	private final int VIDEO_BUFFER_TIME = 10000;
	private final int AD_BUFFER_TIME = 10000;
	private final int CONNECTION_BUFFER_TIME = 1000 * 40;
	private Handler timeout_handler;
	private boolean isAdPlaying = false;
	/**
	 * EMPTY: nothing pending; PREPARING: fetch under way; PREPARED: ready and waiting for
	 * playMainVideo; START: play was requested, so onPrepared starts it.
	 */
	private MainVideoState mainvideostate = MainVideoState.EMPTY;
	private int seekStartTime = 0;
	public boolean adAfterSeek = false;
	/**
	 * Seek target kept while buffering, so resumeContent can apply it later.
	 */
	private int seekTimeFinal = 0;
	private float bufferingPercentage;
	private boolean isBuffering = false;
	private boolean isAdTimeout = false;
	private boolean isVideoTimeout = false;
	/**
	 * Once destroy sets this, a main player that finishes preparing is ignored and an ad player is
	 * released.
	 */
	private boolean isDestroy = false;
	private SurfaceView surfaceview;
	public boolean isManualPausing = false;
	private MediaPlayer ref_mp = null;
	public String current_ad_url = null;
	private final int MAX_LOAD_VIDEO_TIME = 3;
	/**
	 * Load attempt counter: timeouts at 1, 2 and 3 each refetch (counter goes to 4), and the next
	 * timeout reports onVideoTimeout instead.
	 */
	private int current_ping_video_time = 1;
	private Runnable AdTimeout;
	private Runnable VideoTimeout;
	private Runnable BufferingTimeout;
	private HDPlayerListener mHDPlayerListener;
	private ArrayList<Integer> breakPointList;
	private PlaybackState playbackstate;
	private float playingPercentage;
	private Context cxt;

	public void setLive(boolean _isLive) {
		isLive = _isLive;
	}

	public void setHDPlayerListener(HDPlayerListener _listener) {
		mHDPlayerListener = _listener;
	}

	public TVBZoneHDPlayer(Context context) {
		super(context);

		// Throws NullPointerException right away if context is null.
		context.getClass();
		cxt = context;
	}

	public TVBZoneHDPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		context.getClass();
		cxt = context;
	}

	private float getPlayedPortion() {
		// getDuration falls back to 1, so this never divides by zero when no player exists.
		return (float) getPlaybackTime() / getDuration();
	}

	public int getDuration() {
		int duration = 1;
		try {
			// With no current player, the NullPointerException is caught and 1 is returned, not 0.
			duration = currentMediaPlayer.getDuration();
		} catch (Exception e) {
			duration = 1;
		}
		return duration;
	}
	
	public int getPlaybackTime() {
		int playback = 0;
		try {
			playback = currentMediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			//suppress handled
		}
		return playback;
	}

	/**
	 * Breakpoints are playback times in ms; index i uses bit i of Util.adSectionPassed and is
	 * passed as section i + 1 to goMidRoll.
	 */
	public void setBreakPoint(ArrayList _list) {
		breakPointList = _list;
	}
	
	/**
	 * Stores the time pushed from outside and looks for a due break unless one is already running.
	 */
	public void updatePlaybackTime(int _playbackTime) {
		currPlaybackTime = _playbackTime;
		if (!breaking) {
			checkAdBreak();
		}
	}

	private boolean checkAdBreakAfterSeeking(final int start, final int end) {
		boolean ret_val = false;
		// Scans from the last breakpoint down and takes the latest one before the seek end that is
		// neither current nor played; with breaks [60000, 300000] and a seek to 400000, only index
		// 1 plays and the 60000 break stays unplayed.
		for (int i = breakPointList.size() - 1; i >= 0; i--) {
			// each ad section owns one bit in Util.adSectionPassed
			int section_flag = 1 << i;
			boolean qualify = true;
			qualify &= end > breakPointList.get(i).intValue();
			qualify &= currentAdSection != i;
			qualify &= (Util.adSectionPassed & section_flag) == 0;
			if (!qualify)
				continue;
			currentAdSection = i;
			Util.adSectionPassed |= section_flag;
			breaking = true;
			playMidRoll(currentAdSection + 1);
			adAfterSeek = true;
			ret_val = true;
			// Returning true stops seekBarRelease from resuming the content under the ad.
			break;
		}
		return ret_val;
	}

	private void checkAdBreak() {
		// Only the latest breakpoint already passed is looked at: at 320000 ms with breaks [60000,
		// 300000] and bit 1 set, the loop stops at index 1 without checking index 0.
		for (int i = breakPointList.size() - 1; i >= 0; i--) {
			int section_flag = 1 << i;
			if (currPlaybackTime <= breakPointList.get(i).intValue())
				continue;
			if ((Util.adSectionPassed & section_flag) == 0) {
				Util.adSectionPassed |= section_flag;
				breaking = true;
				currentAdSection = i;
				playMidRoll(currentAdSection + 1);
			}
			break;
		}
	}

	public void init() {
		// The Handler binds to the calling thread's looper, so timeouts run on that thread.
		timeout_handler = new Handler();
		AdTimeout = new Runnable() {
			public void run() {
				isAdTimeout = true;
				mHDPlayerListener.onAdError(isLive);
			}
		};
		VideoTimeout = new Runnable() {
			public void run() {
				isVideoTimeout = true;

				// Retries again as long as the counter is still within MAX_LOAD_VIDEO_TIME; each
				// retry calls playMainVideo, which arms a fresh timeout.
				if (current_ping_video_time <= MAX_LOAD_VIDEO_TIME) {
					current_ping_video_time++;
					// fetchMainVideo releases the player still preparing.
					fetchMainVideo(contentUrl);
					playMainVideo();
				} else {
					mHDPlayerListener.onVideoTimeout();
				}

			}
		};
		BufferingTimeout = new Runnable() {
			public void run() {
				mHDPlayerListener.onBufferingTimeout();
			}
		};
		surfaceview = new SurfaceView(getContext());
		surfaceview.setKeepScreenOn(true);
		surfaceview.getHolder().addCallback(surfaceviewCallback);
		// Older Android releases need a push-buffers surface for MediaPlayer output; newer ones
		// set the type themselves.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			surfaceview.getHolder()
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		LinearLayout.LayoutParams video_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		video_params.gravity = Gravity.CENTER;
		addView(surfaceview, video_params);

	}

	private void playMidRoll(int section) {
		// At position 120000 the main video will resume at 125000; the same value goes to
		// Util.lastPlayerStopTime so playContent can restore it.
		mainVideoStartPosition = currentMediaPlayer.getCurrentPosition() + 5000;
		Util.lastPlayerStopTime = mainVideoStartPosition;
	
		pauseContent();
		// If the listener takes the break, a fresh main player starts preparing now while the ad
		// plays; otherwise playback just continues.
		if (mHDPlayerListener.goMidRoll(section)) {
			fetchMainVideo(contentUrl);
		} else {
			resumeContent();
		}
		mHDPlayerListener.toggleOverlay(false);
		// The buffering timeout is cancelled because playback is handed over to the ad.
		if (isBuffering) {
			removeBufferingTimeout();
			isBuffering = false;
		}
	}

	public int getMidRollPauseTime() {
		// While a break runs, returns one second past the resume point, such as 126000 for 125000;
		// otherwise 0.
		return (breaking) ? mainVideoStartPosition + 1000 : 0;
	}

	/**
	 * Has no effect; the listener given here is not stored.
	 */
	public void setOnCompletionListener(OnCompletionListener _listener) {
	}

	public void addCompleteCallback(VideoAdPlayerCallback _callback) {
	}

	public void setPlayingPercentage(float _percentage) {
		playingPercentage = _percentage;
	}

	private enum PlaybackState {
		SEEKING, PLAYING, PAUSING, BUFFERING
	}

	public void hideControlPanel() {
	}
	public void showControlPanel() {
	}

	public void quitPlayer() {
		mHDPlayerListener.quitPlayer();
	}
	public void onForbidden(){
		mHDPlayerListener.onForbidden();
	}

	public boolean explicitLoadContent(final String contentUrl) {
		return fetchMainVideo(contentUrl);
	}

	/**
	 * Releases any main player still preparing, wires callbacks to a new one and requests its URL.
	 * Returns true even when the lookup fails or throws.
	 */
	private boolean fetchMainVideo(String contentUrl) {
		mainvideostate = MainVideoState.PREPARING;
		// A main player still preparing from an earlier fetch is released, not left behind.
		if (mainVideoPlayer != null && mainVideoPlayer != currentMediaPlayer)
			mainVideoPlayer.release();
		final MediaPlayer main_mp = new MediaPlayer();
		mainVideoPlayer = main_mp;
		main_mp.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A preparation that finishes after destroy does nothing.
				if (isDestroy)
					return;
				mHDPlayerListener.onVideoPrepared();
				mainVideoPlayer = mp;
				// playMainVideo already asked for playback, so it starts now; otherwise it waits
				// as PREPARED.
				if (mainvideostate == MainVideoState.START) {
					startMainVideo();
				} else {
					mainvideostate = MainVideoState.PREPARED;
				}
			}
		});
		main_mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percentage) {
				bufferingPercentage = percentage;
			}
		});
		main_mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				isSeeking = false;
				// Only the resume seek set up in startMainVideo puts the state in SEEKING;
				// ordinary seeks just clear isSeeking here.
				if (playbackstate == PlaybackState.SEEKING) {
					if (isBuffering) {
						removeBufferingTimeout();
						isBuffering = false;
					}

					mp.start();
					
					mHDPlayerListener.onVideoStart();
					playbackstate = PlaybackState.PLAYING;
					// A manual pause made earlier wins over the automatic start after the seek.
					if (isManualPausing) {
						pauseContent();
					}
				}
			}
		});
		main_mp.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Errors that arrive while buffering are not reported to the listener.
				if (!isBuffering) {
					mHDPlayerListener.onVideoError(what, extra);
				}
				return false;
			}

		});
		main_mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// EMPTY makes the next playContent fetch again, not reuse this player.
				mainvideostate = MainVideoState.EMPTY;
				if (!isBuffering) {
					mHDPlayerListener.onVideoComplete();
				}
			}
		});
		try {
			// The millisecond timestamp goes both to the native call and to
			// Util.getTokenVideoPath. A reply with "url" starts preparation, one with "error"
			// reports forbidden, and with neither the state stays PREPARING.
			Date date = new Date();
			final String timestamp_string =
					String.valueOf(date.getTime());
			String t = processRequest(timestamp_string);
			JSONObject video_path = Util
					.getTokenVideoPath(contentUrl, timestamp_string, t, isLive);
			if (video_path.opt("url") != null) {
				main_mp.setDataSource(cxt,
						Uri.parse(video_path.getString("url")));
				main_mp.prepareAsync();
			} else if (video_path.opt("error") != null) {
				onForbidden();
			}
		} catch (Exception e) {
		}
		return true;
	}

	private void startMainVideo() {
		// The ad or old main player is released before the prepared one takes the surface; the
		// duration is cached for seekTo.
		mainvideostate = MainVideoState.EMPTY;
		try {
			releaseCurrentMedia();
			currentMediaPlayer = mainVideoPlayer;
			currentMediaPlayer.setDisplay(surfaceview.getHolder());
			currentVideoDuration = getDuration();
			// Live streams always start where they are; otherwise the seek is posted after start,
			// and onSeekComplete, seeing SEEKING, reports the start.
			if (mainVideoStartPosition > 0 && !isLive) {
				currentMediaPlayer.start();
				post(new Runnable() {
					public void run() {
						currentMediaPlayer.seekTo(mainVideoStartPosition);
					}
				});
				playbackstate = PlaybackState.SEEKING;
			} else {
				currentMediaPlayer.start();
				mHDPlayerListener.onVideoStart();
				if (isManualPausing) {
					pauseContent();
				}
			}
			
			isAdPlaying = false;
			mHDPlayerListener.toggleOverlay(true);
			// Nulling the field keeps a later fetch or destroy from releasing the player that is
			// now current; clearing breaking re-enables break checks.
			mainVideoPlayer = null;
			adAfterSeek = false;
			breaking = false;
		} catch (Exception e) {
			// Any failure while switching players is reported as error 0, 0.
			mHDPlayerListener.onVideoError(0, 0);
		}
	}

	private void releaseCurrentMedia() {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.release();
			currentMediaPlayer = null;
		}
	}

	public void checkBuffering() {
	}

	public void playMainVideo() {
		// The timeout armed here is cancelled only by removeVideoTimeout or killRunnable.
		startVideoTimeout();
		if (mainvideostate == MainVideoState.PREPARED) {
			startMainVideo();
		} else {
			mainvideostate = MainVideoState.START;
		}
	}

	public void playContent(final String _contentUrl) {
		// Only the first URL given is kept; later URLs are ignored until destroy clears it.
		if (contentUrl == null)
			contentUrl = _contentUrl;
		// The saved stop time is used once and then cleared.
		if (Util.lastPlayerStopTime > 0) {
			mainVideoStartPosition = Util.lastPlayerStopTime;
			Util.lastPlayerStopTime = 0;
		}
		Log.i("VideoPlayerActivity_v2", "mainvideostate" + mainvideostate);
		// When a fetch is already pending or prepared, it is reused, not started again.
		if (mainvideostate == MainVideoState.EMPTY) {
			fetchMainVideo(contentUrl);
			playMainVideo();
		} else {
			playMainVideo();
		}
	}

	public void pressResume() {
		resumeContent();
		mHDPlayerListener.toggleOverlay(true);
	}

	public void pressPause() {
		pauseContent();
		mHDPlayerListener.toggleOverlay(false);
	}

	public void seekBarPress() {
		// The start time is recorded, and the video stays paused while the bar is dragged.
		seekStartTime = getPlaybackTime();
		pauseContent();
	}

	public void seekBarRelease() {
		// Read at release, so it reflects seekTo calls made during the drag.
		int endSeekTime = getPlaybackTime();
		int startSeekTime = seekStartTime;

		if (!checkAdBreakAfterSeeking(startSeekTime, endSeekTime)) {
			resumeContent();
		}

	}

	public void pauseContent() {
		// Pause and resume are ignored while an ad plays, so they can't touch the ad player.
		if (currentMediaPlayer != null && !isAdPlaying) {
			currentMediaPlayer.pause();
			mHDPlayerListener.onVideoPause();
		}

	}

	public void resumeContent() {
		if (currentMediaPlayer != null && !isAdPlaying) {
			// Applies a seek that seekTo held back during buffering.
			if (seekTimeFinal > 0) {
				currentMediaPlayer.seekTo(seekTimeFinal);
				seekTimeFinal = 0;
			}
			currentMediaPlayer.start();
			mHDPlayerListener.onVideoResume();

		}
	}

	public boolean isSeeking() {
		return isSeeking;
	}

	public void setMediaController(MediaController usc) {

	}

	public void setOnPreparedListener(OnPreparedListener listener) {

	}

	public void seekTo(int progress) {
		if (currentMediaPlayer != null) {
			// While buffering, the target stays in seekTimeFinal for resumeContent instead of
			// seeking now.
			final float prog_ratio = (float) progress / TVBZoneHDPlayer.SeekBarRange;
			seekTimeFinal = (int) (currentVideoDuration * prog_ratio);
			if (!isBuffering) {
				currentMediaPlayer.seekTo(seekTimeFinal);
				isSeeking = true;
				seekTimeFinal = 0;
			}
		}
	}

	public String getCurrentAdUrl() {
		return current_ad_url;
	}

	private void startAdVideo(String url, final int resumeTime) {
		// The current main player is released right away; the main video later resumes from
		// mainVideoStartPosition.
		releaseCurrentMedia();
		final MediaPlayer ad_mp = new MediaPlayer();
		current_ad_url = url;
		ad_mp.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(final MediaPlayer mp) {
				// An ad that finishes preparing after its timeout or after destroy is released
				// unused.
				if (isAdTimeout || isDestroy) {
					mp.release();
					return;
				}
				try {
					currentMediaPlayer = mp;
					mp.setDisplay(surfaceview.getHolder());
					mHDPlayerListener.onAdPrepared();
					// A positive resumeTime continues the ad part-way, with the seek posted after
					// start.
					if (resumeTime > 0) {
						currentMediaPlayer.start();
						
						post(new Runnable() {
							public void run() {
								currentMediaPlayer.seekTo(resumeTime);
							}
						});
					} else {
						mp.start();
					}
					isAdPlaying = true;
					for (VideoAdPlayerCallback callback : callbacks) {
						callback.onPlay();
					}
				} catch (Exception e) {

				}
			}
		});
		ad_mp.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mHDPlayerListener.onAdError(isLive);
				return false;
			}
		});
		ad_mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				try {
					for (VideoAdPlayerCallback callback : callbacks) {
						// Fire all callbacks that an ad has finished playing.
						callback.onComplete();
					}
				} catch (Exception e) {
				}
				// A main fetch still preparing when the ad ends is started over, which releases
				// the earlier player.
				if (mainvideostate == MainVideoState.PREPARING) {
					fetchMainVideo(contentUrl);
				}
				mHDPlayerListener.onAdComplete(isLive);
			}
		});
		hideControlPanel();
		try {
			ad_mp.setDataSource(cxt, Uri.parse(url));
			ad_mp.prepareAsync();
		} catch (Exception e) {
		}
	}

	public void resumeAd(String adURL, int adTime) {
		startAdVideo(adURL, adTime);
	}

	public void playAd(String url) {
		startAdVideo(url, 0);
	}

	public void stopAd() {
	}

	public void addCallback(VideoAdPlayerCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(VideoAdPlayerCallback callback) {
		callbacks.remove(callback);
	}

	public void onClick() {
	}

	/**
	 * Only surface creation is passed to the listener; destroy and change events do nothing.
	 */
	SurfaceHolder.Callback surfaceviewCallback = new SurfaceHolder.Callback() {
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mHDPlayerListener.surfaceCreated();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	};

	public void startVideoTimeout() {
		// Each call posts another delayed run after 10 s and marks the timeout as active again.
		timeout_handler.postDelayed(VideoTimeout, VIDEO_BUFFER_TIME);
		isVideoTimeout = false;
	}

	public void removeVideoTimeout() {
		timeout_handler.removeCallbacks(VideoTimeout);
		// Removal also sets isVideoTimeout, just as expiry does.
		isVideoTimeout = true;
	}

	public void startAdTimeout() {
		timeout_handler.postDelayed(AdTimeout, AD_BUFFER_TIME);
		isAdTimeout = false;
	}

	public void removeAdTimeout() {
		isAdTimeout = true;
		timeout_handler.removeCallbacks(AdTimeout);
	}

	public void startBufferingTimeout() {
		// Fires onBufferingTimeout after 40 s unless removed first.
		timeout_handler.postDelayed(BufferingTimeout, CONNECTION_BUFFER_TIME);
	}

	public void removeBufferingTimeout() {
		timeout_handler.removeCallbacks(BufferingTimeout);
	}

	public void killRunnable() {
		timeout_handler.removeCallbacks(AdTimeout);
		timeout_handler.removeCallbacks(VideoTimeout);
		timeout_handler.removeCallbacks(BufferingTimeout);
	}

	public void destroy() {
		// The flag is set first so pending prepared callbacks stop; clearing contentUrl lets the
		// next playContent take a new URL.
		isDestroy = true;
		killRunnable();
		contentUrl = null;
		Util.needPlayAdWhenBack = -1;
		// The main player is released too when it has not become the current one yet.
		if (mainVideoPlayer != null && mainVideoPlayer != currentMediaPlayer)
			mainVideoPlayer.release();
		releaseCurrentMedia();
	}

	private static enum MainVideoState {
		EMPTY, PREPARING, PREPARED, START
	}

	static {
		// Loaded once when the class is first used; processRequest can't run without them.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("cryptopp");

		System.loadLibrary("tvb-news-jni");
	}

	/**
	 * Native method; fetchMainVideo passes its result unchanged to Util.getTokenVideoPath.
	 */
	public native String processRequest(String docString);


}
