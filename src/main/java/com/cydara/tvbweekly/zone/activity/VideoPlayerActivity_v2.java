/*
 * Full-screen activity that plays one entry of the shared latest-videos list, optionally preceded
 * or interrupted by video ads, and keeps its playback state in static Util fields across pauses.
 * onCreate reads either the launch extras or a snapshot saved by onPause, configures the player
 * and controller, and registers an HDPlayerListener that drives the rest. When the surface is
 * created the listener resumes a saved ad, requests a preroll, or starts the main video. Ads chain
 * through playVideoAdInternal, the CalVideoAdTime countdown and afterCalVideoAd until playVideo
 * runs, while CalMainVideoTime polls the main video position. onPause stores a snapshot and
 * destroys the player, and onResume relaunches the activity so onCreate can restore it.
 */
package com.cydara.tvbweekly.zone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;
import com.cydara.mobile.ad.video.TVBHDTVBZoneMobileVideoAdAgent;
import com.cydara.mobile.ad.video.listener.TVBMobileVideoAdListener;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.manager.TrackingAgentManager;
import com.cydara.tvbweekly.zone.videoplayer.TVBZoneHDPlayer;
import com.cydara.tvbweekly.zone.videoplayer.VideoAdInfo;
import com.cydara.tvbweekly.zone.videoplayer.VideoInfo;
import com.cydara.tvbweekly.zone.videoplayer.VideoPlayerController;
import com.cydara.tvbweekly.zone.videoplayer.interfaces.HDPlayerListener;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Both MediaPlayer callbacks below do nothing; playback, ad and error events arrive instead
 * through the HDPlayerListener registered in onCreate.
 */
public class VideoPlayerActivity_v2 extends Activity implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	
	private final static String LOG_TAG="VideoPlayerActivity_v2";
	
	/**
	 * Not changed anywhere in this class; it is only copied into obj_player.withAd as the last
	 * step of onCreate.
	 */
	private boolean withPreroll = false;
	/**
	 * True from onAdPrepared until an ad finishes or fails. It blocks touch handling of the
	 * controller, ends the main-position poll, keeps the ad countdown running and picks which
	 * position onPause saves.
	 */
	private boolean duringAd;
	/**
	 * Milliseconds from obj_player.getDuration(), read again in each onAdPrepared; the ad
	 * countdown runs until playback reaches it.
	 */
	private int ad_videoDuration = 0;
	private int main_videoDuration = 0;
	/**
	 * Guards the one-time read of the main duration, so a restart after a midroll does not replace
	 * it with the duration the player reports at that moment.
	 */
	private boolean main_video_started = false;
	private TextView time_counter_txt;
	private RelativeLayout time_container;
	/**
	 * String form of the "instream_video_every_n_preroll" ad config (default 1), passed as the
	 * episode argument of every ad request.
	 */
	private String preroll = "";
	/**
	 * Set true by onVideoStart and false by onMidRollStart; together with !duringAd it lets
	 * touches show and hide the controller.
	 */
	private boolean isPlaying = false;
	private TVBZoneHDPlayer obj_player;
	private VideoPlayerController obj_controller;
	/**
	 * Roll number of the ad break now playing, saved into Util.adInfo on pause and restored in
	 * surfaceCreated.
	 */
	private int current_ad_roll_num = 0;
	/**
	 * Number of ads already played in the current break. afterCalVideoAd increments it and
	 * compares it with total_ad_amount, and playVideo resets it to 0.
	 */
	private int current_ad_count = 0;
	private int total_ad_amount = 1;
	/**
	 * Stops both polling tasks and blocks progress updates. It is set by a buffering timeout,
	 * onPause and backFromPlayer, and cleared in surfaceCreated.
	 */
	private boolean isEnd = false;
	private boolean isLive = false;
	/**
	 * True only on a fresh launch. It allows the preroll request in surfaceCreated and chooses
	 * start tracking over resume tracking in onVideoStart.
	 */
	private boolean mFirst = true;
	private ProgressBar progressBar;
	private String title = "";
	private int language = 0;
	private boolean trackingFlag = true;
	private RelativeLayout episode_name_container;
	private TextView episode_name_txt;
	private String live_channel_short;
	/**
	 * Created as a daemon timer; backFromPlayer and onDestroy both cancel it.
	 */
	private Timer pushResumeTimer = new Timer(true);
	private String programme_channel;
	private String programmePath;
	private float playingTimeInPercentage;
	/**
	 * Maps a break section index to its key in adRollNumQueue. Index 0 holds the preroll count
	 * used by onMidRollStart, and goMidRoll clamps larger sections to the last key.
	 */
	private String[] mRollNumMatch = { "preroll",
			"midroll1", "midroll2",
			"midroll3", "general" };
	/**
	 * Any value other than exactly "SD" makes getMoviePath choose the HD URL.
	 */
	private String quality = null;
	/**
	 * Taken from the "which_quality" extra, which getInt reads as 0 when absent, and handed to the
	 * player before init().
	 */
	private int whichQuality = 0;
	private Handler mHandler;
	private String live_channel;
	/**
	 * Ad break positions from the "breakpoint" extra; an empty list when absent so setBreakPoint
	 * never receives null.
	 */
	private ArrayList<Integer> breakPointList;
	private Runnable hideControllerRunnable;
	/**
	 * Filled by Util.getVideoAdRollQueue; each value is cast to Integer and unboxed, so a key must
	 * be present before it is read.
	 */
	private HashMap<String, Object> adRollNumQueue;
	/**
	 * Either the launch extras or the bundle restored from Util.videoInfo. onPause stores it
	 * again, so a relaunch through onResume plays the same item.
	 */
	private Bundle playbackBundle;

	/**
	 * Must run after obj_controller and episode_name_container are found, because the runnable
	 * dereferences both the first time it fires.
	 */
	private void initHideControlRunnable() {
		hideControllerRunnable = new Runnable() {
			@Override
			public void run() {
				obj_controller.setVisibility(View.GONE);
				episode_name_container.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Active only while the main video plays and no ad is showing. Down and move events show the
	 * controller and cancel any pending hide, and the release schedules a hide 3000 ms later. The
	 * event is always passed on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		if (!duringAd && isPlaying) {
			if (evt.getAction() == MotionEvent.ACTION_UP) {
				obj_controller.postDelayed(hideControllerRunnable, 3000L);
			} else {
				if (obj_controller.getVisibility() == View.GONE) {
					obj_controller.setVisibility(View.VISIBLE);
					episode_name_container.setVisibility(View.VISIBLE);
				}

				// removeCallbacks clears every pending copy of the runnable, so each new touch
				// restarts the full 3-second window.
				obj_controller.removeCallbacks(hideControllerRunnable);
			}
		}

		return super.dispatchTouchEvent(evt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		TrackingAgentManager.getInstance().initialTrackingAgent(getApplicationContext());
		mHandler = new Handler();
		SlidingActivity.viewIndex = 3;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Both policies use only penaltyLog, so violations are logged and playback continues.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().build());
		setContentView(R.layout.video_player);
		Log.i(LOG_TAG, "======================Util.picNo:"
				+ Util.picNo);
		time_counter_txt = (TextView) findViewById(R.id.timer_txt);
		time_container = (RelativeLayout) findViewById(R.id.timer_container);
		quality = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("video_quality", "HD");
		// Captured before the restore branch overwrites Util.lastPlayerStopTime, so it can be used
		// as the fallback when the restored time is 0 or negative.
		int lastPlaybackTime = Util.lastPlayerStopTime;
		preroll = String.valueOf(ZoneManager.getInstance().getAdConfig(
				"instream_video_every_n_preroll", 1));
		// A null snapshot means a fresh launch, which counts toward the ad frequency. Otherwise
		// the saved time and bundle are taken, and the snapshot is cleared so it is consumed only
		// once.
		if (Util.videoInfo == null) {
			Util.playCount++;
			playbackBundle = getIntent().getExtras();
		} else {
			mFirst = false;
			Util.lastPlayerStopTime = Util.videoInfo.currentVideoTime;
			playbackBundle = Util.videoInfo.savedBundle;
			if (playbackBundle == null) {
				playbackBundle = getIntent().getExtras();
			}
			Util.videoInfo = null;

		}
		if (Util.lastPlayerStopTime <= 0) {
			Util.lastPlayerStopTime = lastPlaybackTime;
		}
		Log.i(LOG_TAG, quality
				+ ":quality======================b:" + playbackBundle);
		// Each string extra falls back to "" when missing, so the later string concatenation and
		// the ad request calls never receive null.
		if (playbackBundle != null) {
			breakPointList = playbackBundle.getIntegerArrayList("breakpoint");
			if (breakPointList == null) {
				breakPointList = new ArrayList<Integer>();
			} else {
				breakPointList = playbackBundle
						.getIntegerArrayList("breakpoint");
			}

			programmePath = playbackBundle.getString("subcategory");
			if (programmePath == null) {
				programmePath = "";
			} else {
				programmePath = playbackBundle.getString("subcategory");
			}
			live_channel = playbackBundle.getString("channel");
			if (live_channel == null) {
				live_channel = "";
			} else {
				live_channel = playbackBundle.getString("channel");
			}

			programme_channel = playbackBundle.getString("programme_channel");
			if (programme_channel == null) {
				programme_channel = "";
			} else {
				programme_channel = playbackBundle
						.getString("programme_channel");
			}

			live_channel_short = playbackBundle.getString("channel2");
			if (live_channel_short == null) {
				live_channel_short = "";
			} else {
				live_channel_short = playbackBundle.getString("channel2");
			}
			whichQuality = playbackBundle.getInt("which_quality");
		} else {
			live_channel = "";
			breakPointList = new ArrayList<Integer>();
			programmePath = "";
			programme_channel = "";
			live_channel_short = "";
		}

		Log.i(LOG_TAG, Util.picNo
				+ ":" + ZoneManager.getInstance().getLatestVideos().size());
		episode_name_container = (RelativeLayout) findViewById(R.id.episode_name_container);
		episode_name_container.setVisibility(View.GONE);
		episode_name_txt = (TextView) findViewById(R.id.episode_name_txt);
		if (isLive) {
			programmePath = live_channel;
		}
		// The title comes from the latest-videos list at Util.picNo, the same index that
		// getMoviePath and tracking use.
		episode_name_txt.setText(ZoneManager.getInstance().getLatestVideos()
				.get(Util.picNo).getTitle());
		obj_player = (TVBZoneHDPlayer) findViewById(R.id.player);
		obj_player.setVisibility(View.VISIBLE);
		obj_player.whichQuality = whichQuality;
		obj_player.init();
		obj_player.setBreakPoint(breakPointList);
		obj_player.setLive(isLive);
		obj_controller = (VideoPlayerController) findViewById(R.id.media_controller);
		// Any message the controller sends to this handler ends playback through playerQuit.
		obj_controller.init(new Handler() {
			public void handleMessage(Message msg) {
				playerQuit();
			}
		});
		obj_controller.bindMediaPlayer(obj_player);
		obj_controller.setLive(isLive);
		obj_controller.setVisibility(View.GONE);
		initHideControlRunnable();

		adRollNumQueue = new HashMap<String, Object>();
		Util.getVideoAdRollQueue(adRollNumQueue);

		// These lookups read Util.adRollNumQueue, not the local queue filled above. A missing key
		// unboxes null, which throws, and the catch turns that into 0 ads.
		if (isLive) {
			try {
				total_ad_amount = (Integer) Util.adRollNumQueue.get("live");
			} catch (Exception e) {
				total_ad_amount = 0;
			}
		} else {

			try {
				total_ad_amount = (Integer) Util.adRollNumQueue.get("preroll");
			} catch (Exception e) {
				total_ad_amount = 0;
			}
		}

		int start = ZoneManager.getInstance().getAdConfig(
				"instream_video_every_n_start", 1);
		int interval = ZoneManager.getInstance().getAdConfig(
				"instream_video_every_n_interval", 3);
		Log.i(LOG_TAG, "viewo ad param[preroll："
				+ preroll + ",start:" + start
				+ ",interval:" + interval + "]");
		obj_player.setHDPlayerListener(new HDPlayerListener() {

			@Override
			public void onForbidden() {
				forbiddenRequest();
			}

			// Chooses among three paths: resume a saved ad break, request a preroll, or go
			// straight to the main video. isEnd is cleared first so the polling tasks that follow
			// can run.
			@Override
			public void surfaceCreated() {
				isEnd = false;
				if (Util.adInfo != null) {
					current_ad_count = Util.adInfo.currentAdCount;
					current_ad_roll_num = Util.adInfo.currentAdRollNum;

					time_counter_txt.setText(getResources().getString(
							R.string.connecting_ad));
					// A positive saved ad time resumes the same ad URL at that position. Otherwise
					// the break restarts from Util.rollNum through onMidRollStart.
					if (Util.adInfo.currentAdTime > 0) {
						obj_player.resumeAd(Util.adInfo.currentAdUrl,
								Util.adInfo.currentAdTime);
					} else {
						onMidRollStart(Util.rollNum);
					}
					// Cleared after use so the next surface creation does not resume the same ad
					// again.
					Util.adInfo = null;
				} else {
					boolean isPlayAd = false;
					// An ad plays on the start-th launch and then every interval launches after
					// it. With start 1 and interval 3 that is counts 1, 4 and 7; count 5 gives
					// (5-1)%3 = 1, so no ad.
					if (Util.playCount == start
							|| ((Util.playCount - start) % interval == 0 && Util.playCount > start)) {
						isPlayAd = true;
					}
					Log.i(LOG_TAG, "start："
							+ start);
					if (mFirst && isPlayAd) {
						playVideoAdInternal(programmePath, preroll,
								Util.rollNum, "preroll",
								Util.parseChannelCode(programme_channel),
								Util.getDeviceType(""));
						time_counter_txt.setText(getResources().getString(
								R.string.connecting_ad));
						// The ad timeout is removed again by onAdPrepared or onVideoStart.
						obj_player.startAdTimeout();
					} else {
						time_counter_txt.setText(getResources().getString(
								R.string.connecting_video));
						playVideo();
					}
					Log.i(LOG_TAG, "======CalMainVideoTime >surfaceCreated=");
				}

			}

			// Switches the screen back from ad mode to the controller and title, sends start or
			// resume tracking, and begins a new position poll.
			@Override
			public void onVideoStart() {
				duringAd = false;
				isPlaying = true;
				obj_player.removeVideoTimeout();
				obj_player.removeAdTimeout();
				obj_controller.setVisibility(View.VISIBLE);
				episode_name_container.setVisibility(View.VISIBLE);
				time_container.setVisibility(View.GONE);
				if (mFirst) {
					TrackingAgentManager.getInstance().doVideoTrackingStart(
							"videodetail", programmePath,
							ZoneManager.getInstance().getLatestVideos()
									.get(Util.picNo).getId(), "short" + quality);
					mFirst = false;
				} else {
					TrackingAgentManager.getInstance().doVideoTrackingResume(
							"onVideoStart");
				}
				Log.i(LOG_TAG, main_video_started
						+ "《======CalMainVideoTime >onVideoStart="
						+ Util.picNo);
				// A new poll starts on each video start; the previous one has already exited
				// because duringAd or isEnd ended its loop.
				new CalMainVideoTime().execute();
				if (!main_video_started) {
					main_video_started = true;

					main_videoDuration = obj_player.getDuration();
					Log.i(LOG_TAG, "======CalMainVideoTime >onVideoStart>main_videoDuration="
							+ main_videoDuration);
					obj_controller.setVideoDuration(main_videoDuration);
				}
				onLoadingEnd();
				obj_controller.postDelayed(hideControllerRunnable, 3000L);
			}

			// autoplay defaults to true. The static flags make the pause caused by recreate() or
			// finish() skip saving a snapshot.
			@Override
			public void onVideoComplete() {
				Log.i(LOG_TAG, "＝＝＝＝＝＝视频播放完了＝＝＝＝＝＝");
				boolean autoplay = PreferenceManager.getDefaultSharedPreferences(
						VideoPlayerActivity_v2.this).getBoolean("autoplay",
						true);
				Util.isPlayerFromBack = true;
				Util.isPlayerFromBackBtn = true;
				Util.videoInfo = null;
				Util.adInfo = null;
				Util.fromBackBtn = true;
				List<Video> videoList = ZoneManager.getInstance()
						.getLatestVideos();
				// Example: with 5 videos and picNo 2, picNo becomes 3. If entry 3 is null and 5-3
				// = 2 > 1, picNo moves to 4 and the activity recreates; otherwise the player
				// closes.
				if (autoplay && Util.picNo + 1 < videoList.size()) {
					Util.picNo+=1;
					Log.i(LOG_TAG, "视频播放完了:"
							);
					if (videoList.get(Util.picNo) == null) {
						if ((videoList.size() - Util.picNo) > 1) {
							Util.picNo+=1;
							TrackingAgentManager.getInstance()
									.doVideoTrackingEnd(
											"onVideoComplete");
							VideoPlayerActivity_v2.this.recreate();
						} else {
							TrackingAgentManager.getInstance()
									.doVideoTrackingEnd(
											"onVideoComplete");
							backFromPlayer();
						}
					} else {
						TrackingAgentManager.getInstance().doVideoTrackingEnd(
								"onVideoComplete");
						VideoPlayerActivity_v2.this.recreate();
					}
				} else {
					TrackingAgentManager.getInstance().doVideoTrackingEnd(
							"onVideoComplete");
					backFromPlayer();
				}

			}

			// The back flags are set before backFromPlayer so the onPause that follows does not
			// save a snapshot of the failed playback.
			@Override
			public void onVideoError(int err_code_a, int err_code_b) {
				Toast.makeText(VideoPlayerActivity_v2.this, "未連接到影片",
						Toast.LENGTH_LONG).show();
				Util.isPlayerFromBack = true;
				Util.isPlayerFromBackBtn = true;
				Util.fromBackBtn = true;
				backFromPlayer();
				Log.i(LOG_TAG, Util.fromBackBtn
						+ "======onVideoError====onResume=========" + Util.videoInfo);
				TrackingAgentManager.getInstance().doVideoTrackingEnd(
						"onVideoError");
			}

			@Override
			public void onVideoTimeout() {
				Toast.makeText(VideoPlayerActivity_v2.this, "连接超时",
						Toast.LENGTH_LONG).show();
				Util.isPlayerFromBack = true;
				Util.isPlayerFromBackBtn = true;
				Util.fromBackBtn = true;
				backFromPlayer();
				Log.i(LOG_TAG, Util.fromBackBtn
						+ "======onVideoTimeout====onResume=========" + Util.videoInfo);
				TrackingAgentManager.getInstance().doVideoTrackingEnd(
						"onVideoTimeout");
			}

			@Override
			public void onVideoPause() {
				TrackingAgentManager.getInstance().doVideoTrackingPause(
						"onVideoPause");
			}

			@Override
			public void onVideoResume() {
				TrackingAgentManager.getInstance().doVideoTrackingResume(
						"onVideoResume");
			}

			@Override
			public void onVideoPrepared() {

			}

			// Enters ad mode: it hides the controls, shows the countdown, reads the ad duration
			// and starts CalVideoAdTime, which clears the ad timeout set earlier.
			@Override
			public void onAdPrepared() {
				duringAd = true;
				obj_controller.setVisibility(View.GONE);
				episode_name_container.setVisibility(View.GONE);
				time_container.setVisibility(View.VISIBLE);
				ad_videoDuration = obj_player.getDuration();
				onLoadingEnd();
				obj_player.removeAdTimeout();
				new CalVideoAdTime().execute();
			}

			@Override
			public void onAdComplete(boolean _isLive) {
				duringAd = false;
			}

			@Override
			public void onAdStart() {

			}

			// While an ad is playing, clearing duringAd ends the countdown loop, and its
			// onPostExecute advances the chain. With no countdown running, the chain is advanced
			// directly on the main thread instead.
			@Override
			public void onAdError(boolean _isLive) {
				if (duringAd) {
					duringAd = false;
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							afterCalVideoAd();
						}
					});
				}
			}

			@Override
			public void onMidRollReach(int rollNum) {
			}

			// Example: section 7 is clamped to index 4, "general". The break starts at the current
			// Util.rollNum, which is then incremented. The return value is always true.
			@SuppressWarnings("unchecked")
			@Override
			public boolean goMidRoll(int _section) {
				int roll_section = _section;
				if (roll_section > mRollNumMatch.length - 1) {
					roll_section = mRollNumMatch.length - 1;
				}
				total_ad_amount = (Integer) adRollNumQueue
						.get(mRollNumMatch[roll_section]);
				onMidRollStart(Util.rollNum++);
				return true;
			}

			@Override
			public void onLoadingStart() {
				startLoading();
			}

			@Override
			public void onLoadingEnd() {
				progressBar.setVisibility(View.GONE);
			}

			// isEnd stops both pollers. The dialog is shown only while the activity is not
			// finishing, and any failure to show it is ignored.
			@Override
			public void onBufferingTimeout() {
				isEnd = true;
				if (!isFinishing()) {
					try {
						new AlertDialog.Builder(VideoPlayerActivity_v2.this)
								.setIcon(
										android.R.drawable.ic_dialog_alert)
								.setTitle(title)
								.setMessage(R.string.connection_lost)
								.setCancelable(false)
								.setNeutralButton(R.string.yes,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												backFromPlayer();
											}
										}).show();
					} catch (Exception e) {

					}
				}

			}

			@Override
			public void toggleOverlay(boolean on) {
			}

			@Override
			public void quitPlayer() {
				playerQuit();
			}
		});

		// Every ad player callback here is empty; ad progress is tracked by the polling tasks
		// instead.
		obj_player.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {

			@Override
			public void onVolumeChanged(int percentage) {
			}

			@Override
			public void onPlay() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onProgress(long currentTimeMs, long totalTimeMs) {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onClick() {
			}
		});
		// startLoading and onLoadingEnd use this view, so neither may run before this point.
		progressBar = (ProgressBar) this.findViewById(R.id.progressVideo);
		obj_player.withAd = withPreroll;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		VideoInfo info = Util.videoInfo;
	}

	/**
	 * Creates a new ad agent bound to obj_player for each request. Its fetch-failure path uses the
	 * same duringAd rule as onAdError, and each finish callback only clears duringAd.
	 */
	private void playVideoAdInternal(String programme, String episode,
			int adRollNumber, String adType, String channel, String deviceType) {
		TVBHDTVBZoneMobileVideoAdAgent mobileVideoAdAgent = new TVBHDTVBZoneMobileVideoAdAgent(
				this, obj_player);
		mobileVideoAdAgent.setAdSite(URLConstants.AD_UNIT);
		mobileVideoAdAgent
				.setVideoAdListener(new TVBMobileVideoAdListener() {

					@Override
					public void onVideoAdFetchFailure() {
						if (duringAd) {
							duringAd = false;
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									afterCalVideoAd();
								}
							});
						}
					}

					@Override
					public void onFinishedVideoAd() {
						duringAd = false;
					}

					@Override
					public void onFinishedPrerollVideoAd() {
						duringAd = false;
					}

					@Override
					public void onFinishedPostrollVideoAd() {
						duringAd = false;
					}

					@Override
					public void onFinishedMidrollVideoAd() {
						duringAd = false;
					}
				});
		mobileVideoAdAgent.requestVideoAd(programme, episode, adRollNumber,
				adType, channel, deviceType);
	}

	/**
	 * Sets the back flags so onPause only sends end tracking, and resets the stored stop time
	 * before closing.
	 */
	private void playerQuit() {
		Util.fromBackBtn = true;
		Util.isPlayerFromBack = true;
		Util.isPlayerFromBackBtn = true;
		TrackingAgentManager.getInstance().doVideoTrackingEnd("playerQuit");
		Util.lastPlayerStopTime = 0;
		backFromPlayer();
	}

	/**
	 * Shows a dialog that cannot be cancelled. Yes opens the app's store listing through
	 * ACTION_VIEW and closes the player; No closes it and opens the home screen.
	 */
	private void forbiddenRequest() {
		TrackingAgentManager.getInstance().doVideoTrackingEnd(
				"forbiddenRequest");
		Util.lastPlayerStopTime = 0;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.new_issue_is_ready_message));
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String url = "https://play.google.com/store/apps/details?id=com.cydara.tvbweekly.zone";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
							backFromPlayer();
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							backFromPlayer();
							Intent intent = new Intent("android.intent.action.MAIN");
							intent.addCategory("android.intent.category.HOME");
							startActivity(intent);
						}
					});
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {

		}

	}

	/**
	 * Example: with total_ad_amount 2, the first call moves the count from 0 to 1, and since 1 < 2
	 * another ad starts. The second call moves it to 2, so the main video loads.
	 */
	private void afterCalVideoAd() {
		current_ad_count = current_ad_count + 1;
		if (current_ad_count < total_ad_amount) {
			time_counter_txt.setText(R.string.connecting_ad);
			onMidRollStart(Util.rollNum++);
		} else {
			time_counter_txt.setText(R.string.connecting_video);
			startLoading();
			playVideo();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * The back flag is read and then reset on every pause, so only a pause caused by leaving on
	 * purpose skips the snapshot. Any other pause saves the main or ad position and destroys the
	 * player, unless a snapshot already exists.
	 */
	@Override
	protected void onPause() {
		isEnd = true;
		boolean isFromBackBtn = Util.isPlayerFromBackBtn;
		Util.isPlayerFromBack = false;
		Util.isPlayerFromBackBtn = false;
		if (!isFromBackBtn) {
			if (Util.videoInfo == null) {
				if (obj_player != null) {
					obj_player.pauseContent();
					obj_player.killRunnable();
				}
				Util.videoInfo = new VideoInfo();
				Util.videoInfo.savedBundle = playbackBundle;
				if (!duringAd) {
					Util.videoInfo.currentVideoTime = obj_player
							.getPlaybackTime();
				} else {// 广告播放中
					Util.adInfo = new VideoAdInfo();
					Util.adInfo.currentAdTime = obj_player.getPlaybackTime();
					Util.adInfo.totalAdCount = total_ad_amount;
					Util.adInfo.currentAdUrl = obj_player.getCurrentAdUrl();
					Util.adInfo.currentAdCount = current_ad_count;
					Util.adInfo.currentAdRollNum = current_ad_roll_num;
					Util.videoInfo.currentVideoTime = obj_player
							.getMidRollPauseTime();
				}
				obj_player.destroy();
			}
		}else{
			if(isFromBackBtn){
				TrackingAgentManager.getInstance().doVideoTrackingEnd("playerQuit");
			}
		}
		super.onPause();
	}

	/**
	 * When a snapshot exists, the same intent is started again and this instance finishes, so the
	 * new onCreate restores from the snapshot.
	 */
	@Override
	protected void onResume() {
		Util.fromBackBtn = false;
		if (Util.videoInfo != null) {
			startActivity(getIntent());
			finish();
		}
		super.onResume();
	}

	/**
	 * Back is handled on key release and the Home code is consumed with no action; both return
	 * true. Any other key returns false.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = true;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Log.i(LOG_TAG, "======dispatchKeyEvent=========");
			trackingFlag = false;
			playerQuit();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {

		} else
			returnValue = false;
		return returnValue;
	}

	public void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the screen into ad mode and requests one ad. Example: with a preroll count of 2, roll
	 * numbers 0 and 1 are requested as "preroll" and 2 or more as "midroll". Live playback always
	 * asks for a preroll for the short channel code.
	 */
	@SuppressWarnings("unchecked")
	public void onMidRollStart(int rollNum) {

		isPlaying = false;
		time_container.setVisibility(View.VISIBLE);
		obj_controller.setVisibility(View.GONE);
		episode_name_container.setVisibility(View.GONE);
		current_ad_roll_num = rollNum;
		time_counter_txt.setText(R.string.connecting_ad);
		startLoading();
		if (!isLive) {
			int preRollCount = (Integer) adRollNumQueue
					.get(mRollNumMatch[0]);
			if (rollNum > preRollCount - 1) {
				playVideoAdInternal(programmePath, preroll, rollNum,
						"midroll", Util
								.parseChannelCode(programme_channel), Util
								.getDeviceType(""));
			} else {
				playVideoAdInternal(programmePath, preroll, rollNum,
						"preroll", Util
								.parseChannelCode(programme_channel), Util
								.getDeviceType(""));
			}
		} else {
			playVideoAdInternal(live_channel_short, preroll, rollNum,
					"preroll", Util
							.parseChannelCode(programme_channel), Util
							.getDeviceType(""));
		}
		obj_player.startAdTimeout();
		TrackingAgentManager.getInstance().doVideoTrackingPause(
				"onMidRollStart");
	}

	/**
	 * The ad counter is reset so the next break starts counting from zero. Playback runs only when
	 * Util.checkInHK returns 1; otherwise an error dialog offers a button that leaves the player.
	 */
	protected void playVideo() {
		String moviePath = getMoviePath();
		current_ad_count = 0;
		Log.i(LOG_TAG, Util.picNo
				+ "<playVideo>:" + moviePath);
		if ((Util.checkInHK(this) == 1)) {
			if (!isLive) {
				obj_player.playContent(moviePath);
			} else {
				obj_player.playContent(moviePath);
			}
		} else {
			if (!isFinishing()) {
				try {
					String mesg = "此影片只供香港用戶收看。";
					String title = "錯誤";
					new AlertDialog.Builder(this)
							.setMessage(mesg)
							.setTitle(title)
							.setCancelable(true)
							.setNeutralButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Util.isPlayerFromBack = true;
											backFromPlayer();
										}
									}).show();
				} catch (Exception e) {

				}
			}
		}

	}

	public void goCancel(View v) {
	}


	/**
	 * Clearing both snapshots stops onResume from relaunching the activity. isEnd stops the
	 * polling tasks, and destroy failures are ignored.
	 */
	private void backFromPlayer() {
		Util.videoInfo = null;
		Util.adInfo = null;
		try {
			obj_player.destroy();
		} catch (Exception e) {

		}
		pushResumeTimer.cancel();
		Util.adSectionPassed = 0;
		isEnd = true;
		finish();
	}

	/**
	 * Setting obj_player to null makes a CalVideoAdTime that finishes later skip afterCalVideoAd.
	 */
	@Override
	protected void onDestroy() {
		pushResumeTimer.cancel();
		try {
			obj_player.destroy();
			obj_player = null;
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Uses the quality preference read in onCreate, so a change made during playback applies only
	 * from the next launch.
	 */
	private String getMoviePath() {
		String moviePath;
		List<Video> videos = ZoneManager.getInstance().getLatestVideos();
		if (quality.equals("SD")) {
			moviePath = videos.get(Util.picNo).getSdVideo();
		} else {
			moviePath = videos.get(Util.picNo).getHdVideo();
		}
		Log.i(LOG_TAG, Util.picNo
				+ "》》》getMoviePath:" + moviePath);
		return moviePath;
	}

	// Polls the main video position until it ends, an ad starts or the player stops.
	protected class CalMainVideoTime extends
			AsyncTask<String, Integer, Object> {
		int playbacktime = 0;
		/**
		 * Limits the approaching-end toast to once. It is re-armed whenever more than 5000 ms
		 * remain, for example after seeking back.
		 */
		boolean isShowToast=false;
		@Override
		protected Object doInBackground(String... params) {
			Log.i(LOG_TAG, "======CalMainVideoTime= doInBackground"
					+ String.format("duringAd:%s,isEnd:%s,playbacktime:%s,main_videoDuration:%s",duringAd,isEnd,playbacktime,main_videoDuration));
			// The non-short-circuit & evaluates all three conditions each pass, including fields
			// written on the main thread. While the player is seeking or the seek bar is dragged,
			// the loop neither reads, publishes nor sleeps; it checks again at once.
			while ((playbacktime <= main_videoDuration) & !duringAd
					& !isEnd) {
				Log.i(LOG_TAG, "======CalMainVideoTime= doInBackground");
				try {
					if (!(obj_player.isSeeking() || obj_player.draggingSeekBar)) {
						playbacktime = obj_player.getPlaybackTime();
						if (main_videoDuration - playbacktime > 5000){
							isShowToast = false;
						}
						publishProgress(playbacktime);
						Thread.sleep(800);
					}
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i(LOG_TAG, "======CalMainVideoTime= onProgressUpdate:"
					+ values[0]);
			// Updates are dropped once isEnd is set, so a late progress message cannot touch a
			// player that is being torn down.
			if(!isEnd){
			obj_controller.updatePlaybackTime(values[0]);
			obj_player.checkBuffering();
			obj_player.updatePlaybackTime(values[0]);
			// The progress bar uses a 0..SeekBarRange (10000) scale. For example, 30000 of 120000 ms
			// gives offset 0.25, progress 2500 and 25 percent. A duration of 0 gives an infinite or
			// NaN offset rather than an exception.
			float offset = values[0]
					/ (float) main_videoDuration;
			int progress = (int) (offset * TVBZoneHDPlayer.SeekBarRange);
			playingTimeInPercentage = offset * 100;
			obj_player.setPlayingPercentage(playingTimeInPercentage);
			obj_controller.setProgress(progress);

			// Example: with a duration of 120000 ms and a position of 115500, 4500 ms remain, so
			// one toast names the next title. If the next entry is null, the title two ahead is
			// shown when it exists, matching the skip in onVideoComplete.
			if ((main_videoDuration - values[0]) <= 5000&&!isShowToast) {
				isShowToast = true;
				boolean autoplay = PreferenceManager.getDefaultSharedPreferences(
						VideoPlayerActivity_v2.this).getBoolean("autoplay",
						true);
				List<Video> videoList = ZoneManager
						.getInstance().getLatestVideos();

				if (autoplay && Util.picNo + 1 < videoList.size()) {
					Log.i(LOG_TAG, "准备播放下一条视频:"
							);
					if(videoList.get(Util.picNo+1)==null){
						if((videoList.size()-(Util.picNo+1))>1){
							Toast.makeText(VideoPlayerActivity_v2.this, "即將播放：" +videoList.get(Util.picNo+2).getTitle(), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(VideoPlayerActivity_v2.this, "即將播放：" +videoList.get(Util.picNo+1).getTitle(), Toast.LENGTH_LONG).show();
					}
				}
			}
			
		}
		}
	}

	// Counts down the remaining ad time while an ad is playing.
	protected class CalVideoAdTime extends
			AsyncTask<String, Integer, Object> {
		int playbackTime = 0;

		@Override
		protected Object doInBackground(String... params) {
			// Ends when the ad reaches its duration, when duringAd is cleared by a completion or
			// error, or when isEnd is set.
			while ((playbackTime < ad_videoDuration) & duringAd
					& !isEnd) {
				try {
					playbackTime = obj_player.getPlaybackTime();
					publishProgress(playbackTime);
					Thread.sleep(800);
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Integer division rounds the seconds down. Example: a 15000 ms ad at 6400 ms shows
			// 8600/1000 = 8 seconds left.
			time_counter_txt.setText(getResources().getString(
					R.string.ad_time_left)
					+ " "
					+ Integer.toString((ad_videoDuration - values[0]) / 1000)
					+ " "
					+ getResources().getString(R.string.ad_time_second));
		}

		/**
		 * Runs however the loop ended. It clears the countdown text and advances the ad chain
		 * unless the player was destroyed or playback has ended.
		 */
		@Override
		protected void onPostExecute(Object result) {
			time_counter_txt.setText("");
			if (obj_player != null && !isEnd) {
				afterCalVideoAd();
			}
		}
	}

}
