/*
 * Landscape player screen that plays a list of videos from ZoneManager, starting at the index
 * given by the intent extra "picNo". Playback cannot start until Player has created its
 * mediaPlayer, so onStart polls for it on a worker thread and then posts to mediaPlayerHandler,
 * which calls playVideo. A one-second Timer posts to handleProgress, which updates the time text,
 * shows the control panels and the next-title message, and posts to completionHandler when
 * playback looks finished. completionHandler either plays the real video after an ad or, with
 * autoplay on, moves to the next index. picNo, isPause, isPlayAD and isShowControlUI are shared by
 * these handlers and the click listener, which all run on the main thread.
 */
package com.cydara.tvbweekly.zone.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.view.Player;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZonePlayerActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = "ZonePlayerActivity";

	/**
	 * Index into videos of the current item; playNextVideo and playPreviousVideo wrap it at both
	 * ends of the list.
	 */
	private int picNo = 0;// 播放器当前播放第几幅
	private SurfaceView surfaceView;// 显示视频的View
	private ImageView state_text;// 清晰度
	private TextView playerTimeleng_text;// 总时长
	private TextView playerTime_text;// 当前播放时间
	private TextView nextMsg_text;
	private SeekBar skbProgress;// 滚动条
	private Button btnPause, btnPre, btnNext;// 暂停，上一首，下一首
	private View top_layout, bottom_layout, msg_layout, zone_player_pb;// 上下两端操作面板
	private ImageView zone_logo;
	private Player player;
	private Timer mTimer = new Timer();
	private List<Video> videos = null;
	/**
	 * isPause starts true and playVideo sets it false; the completion checks do not advance while
	 * it is true. isShowControlUI records the last setVisibility call so handleProgress shows the
	 * panels only once per item.
	 */
	private boolean isPause = true, autoPlay = true,isShowControlUI=false;
	private String quality = null;
	private int adCount = 3;// 每隔多少条视频播放一条广告
	/**
	 * Set by playVideo while the ad for the current index is playing, so each qualifying index
	 * plays the ad once and then its own video.
	 */
	private boolean isPlayAD = false;
	private String adURL = null;// 广告视频地址

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_player_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 得到偏好设置 autoplay: 自动播放
		autoPlay = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("autoplay", true);
		// 播放质量
		quality = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("video_quality", "SD");

		// Must run after quality is read, because it picks the SD or HD icon from it, and before
		// the Player is built, because it sets surfaceView and skbProgress.
		initAllUI();
		// 默认点击的图片在图片队列前面的，每点击一个，就应该从这个图片开始播
		picNo = getIntent().getExtras().getInt("picNo");
		Log.i(LOG_TAG, "picNo:" + picNo);
		setVisibility(View.GONE);// 首先先隐藏掉操作界面
		// completionHandler is also handed to Player, so the end of playback can be signalled from
		// there as well as from handleProgress.
		player = new Player(surfaceView, skbProgress, completionHandler);

		surfaceView.setOnClickListener(this);

		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// This task runs on the Timer's thread, but handleProgress was created on the main
				// thread, so its handleMessage runs there and can update views.
				handleProgress.sendMessage(handleProgress.obtainMessage());
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000); // 每1000毫秒检查一次
		videos = ZoneManager.getInstance().getLatestVideos();
		for (Video video : videos) {
		}
	}

	@Override
	protected void onStart() {
		// Player creates mediaPlayer later, so this polls once a second until it exists, then
		// starts playback through a Handler so that playVideo runs on the main thread and can touch
		// views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (player.mediaPlayer == null)
					try {
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				Log.i(LOG_TAG, "mediaPlayerHandler");
				mediaPlayerHandler.sendMessage(mediaPlayerHandler
						.obtainMessage());
			}

		}).start();
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further progress ticks before the player is stopped.
		mTimer.cancel();
		player.stop();
		finish();
		System.gc();// Forcing the Garbage Collector
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Only Back is consumed; it closes the screen with no transition animation, and every
		// other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(0, 0);
			bool = true;
		}
		return bool;
	}

	@Override
	protected void onPause() {
		// Pauses only if something is playing. Since completionHandler requires !isPause, playback
		// will not auto-advance while the screen is paused.
		if (!isPause) {
			player.pause();
			isPause = true;
			btnPause.setBackgroundResource(R.drawable.video_pause_selector);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 播放第picNo幅图片对应URL
	public void playVideo() {
		// Hiding the panels also shows the loading indicator and clears isShowControlUI, so
		// handleProgress shows the panels again once the new item is past 900 ms.
		setVisibility(View.GONE);
		if (videos != null && videos.size() > picNo) {
			isPause = false;
			btnPause.setBackgroundResource(R.drawable.video_play_selector);
			String url = null;
			// Any quality value other than "SD" uses the HD URL.
			if (quality.equals("SD"))
				url = videos.get(picNo).getSdVideo();
			else
				url = videos.get(picNo).getHdVideo();

			// 判断是否播放广告
			if (picNo % adCount == 0 && !isPlayAD && adURL != null) {
				// Indexes 0, 3, 6 and so on (with adCount 3) play the ad first. isPlayAD stops the
				// same index from repeating the ad, so the next playVideo call at that index plays
				// the real video.
				url = adURL;
				isPlayAD = true;
			} else {
				isPlayAD = false;
			}
			Log.i(LOG_TAG, "播放地址:" + url);
			// The value returned by playUrl is formatted by countTime and shown as the total
			// length.
			int timeLeng = player.playUrl(url);
			Log.i(LOG_TAG, "timeLeng:" + timeLeng);
			playerTimeleng_text.setText(countTime(timeLeng));

		} else {
			Log.i(LOG_TAG, "糟糕，没有获取到播放列表");
		}
	}

	// 播放下一条
	public void playNextVideo() {
		Log.i(LOG_TAG, "播放下一条视频");
		// Wraps to the start: with 5 videos and picNo 4, the next index is 0.
		if ((picNo + 1) >= videos.size()) {
			picNo = 0;
		} else {
			picNo++;
		}
		playVideo();
	}

	// 播放上一条
	public void playPreviousVideo() {
		Log.i(LOG_TAG, "播放上一条视频");
		// Wraps to the end: with 5 videos and picNo 0, the previous index is 4.
		if ((picNo - 1) < 0) {
			picNo = videos.size() - 1;
		} else {
			picNo--;
		}
		playVideo();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(btnPause)) {
			if (isPause) {
				zone_logo.setVisibility(View.GONE);
				player.play();
				isPause = false;
				btnPause.setBackgroundResource(R.drawable.video_play_selector);
			} else {
				zone_logo.setVisibility(View.VISIBLE);
				player.pause();
				isPause = true;
				btnPause.setBackgroundResource(R.drawable.video_pause_selector);
			}

		} else if (view.equals(btnPre)) {
			zone_logo.setVisibility(View.GONE);
			setVisibility(View.GONE);
			playPreviousVideo();
		} else if (view.equals(btnNext)) {
			zone_logo.setVisibility(View.GONE);
			setVisibility(View.GONE);
			playNextVideo();

		} else if (view.equals(surfaceView)) {

			// Tapping the video area only shows a toast saying whether an ad or a video is
			// playing.
			if (isPlayAD) {
				Toast.makeText(this, "广告播放中", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "视频播放中", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 设置操作面板隐藏和显示
	 * 
	 * @param type
	 *            View.VISIBLE: 显示操作面板并隐藏加载进度；其它值: 隐藏操作面板并显示加载进度
	 */
	private void setVisibility(int type) {
		if (type == View.VISIBLE) {
			zone_player_pb.setVisibility(View.GONE);
			isShowControlUI=true;
		} else {
			zone_player_pb.setVisibility(View.VISIBLE);
			isShowControlUI=false;
		}
		top_layout.setVisibility(type);
		bottom_layout.setVisibility(type);
	}

	// 公用方法计算时间
	private String countTime(long timeLeng) {
		// Formats a millisecond count through the shared Util helper; used for both the current
		// position and the total length.
		return com.cydara.tvbweekly.zone.videoplayer.util.Util.countTime(timeLeng);
	}

	// 初始化UI
	private void initAllUI() {
		top_layout = findViewById(R.id.zone_player_top_layout);
		state_text = (ImageView) findViewById(R.id.zone_player_state);
		if (quality.equals("SD")) {
			state_text.setImageResource(R.drawable.sd_icon);
		} else {
			state_text.setImageResource(R.drawable.hd_icon);
		}
		zone_logo = (ImageView) findViewById(R.id.zone_logo);

		playerTime_text = (TextView) findViewById(R.id.zone_player_playerTime);
		playerTimeleng_text = (TextView) findViewById(R.id.zone_player_playerTimeLeng);

		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		msg_layout = findViewById(R.id.zone_player_next_msg_layout);
		nextMsg_text = (TextView) findViewById(R.id.zone_player_next_msg_text);
		bottom_layout = findViewById(R.id.zone_player_buttom_linearLayout);

		btnPre = (Button) findViewById(R.id.zone_player_btnPre);
		btnPre.setOnClickListener(this);// 按钮加上监听.
		btnPause = (Button) findViewById(R.id.zone_player_btnPause);
		btnPause.setOnClickListener(this);// 按钮加上监听.
		btnNext = (Button) findViewById(R.id.zone_player_btnNext);
		btnNext.setOnClickListener(this);// 按钮加上监听.
		zone_player_pb = findViewById(R.id.zone_player_pb);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);

		top_layout.getBackground().setAlpha(80);// 0~255透明度值
		findViewById(R.id.zoneg_player_msg_layout).getBackground()
				.setAlpha(80);
		bottom_layout.getBackground().setAlpha(80);

	}

	/**
	 * 处理进度条的工具类，更改进度条和显示播放时间
	 */
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks start in onCreate, before Player may have created mediaPlayer, so each tick
			// does nothing until it exists.
			if (player.mediaPlayer != null) {
				int position = player.mediaPlayer.getCurrentPosition();
				int duration = player.mediaPlayer.getDuration();
			Log.i(LOG_TAG, "Play.pos>>>>>>>>>>>>>" + player.pos);
			msg_layout.setVisibility(View.GONE);
			if (isPlayAD) {
				Log.i(LOG_TAG, "播放广告");
				// A position past 900 ms means playback has really started. During an ad, the
				// message names the title at the same picNo, because that video plays right after
				// the ad.
				if (position < duration && position > 900 && !isShowControlUI) {
					Log.i(LOG_TAG, "开始播放广告");
					zone_player_pb.setVisibility(View.GONE);
					msg_layout.setVisibility(View.VISIBLE);
					nextMsg_text.setText("即将播放："+videos.get(picNo).getTitle());
				}
			} else {
				String playerTime = countTime(position);
				// Runs once per item: setVisibility(View.VISIBLE) sets isShowControlUI, and only
				// playVideo clears it again.
				if (position < duration && position > 900 && !isShowControlUI) {
					Log.i(LOG_TAG, "开始播放视频");
					msg_layout.setVisibility(View.GONE);
					setVisibility(View.VISIBLE);
				}
				// 弹出下一条要播放的信息
				if (autoPlay && player.pos > 90) {
					Log.i(LOG_TAG, "开始提醒下一条视频消息");
					// Uses the same wrap rule as playNextVideo, so the title shown is the one
					// autoplay will play.
					int next = picNo + 1;
					if (next >= videos.size()) {
						next = 0;
					}
					msg_layout.setVisibility(View.VISIBLE);
					nextMsg_text.setText("即将播放："+videos.get(next).getTitle());
				}

				playerTime_text.setText(playerTime);
			}
			Log.i(LOG_TAG, "isPlayAD" + isPlayAD);

			// Playback counts as finished when the player has stopped, the user has not paused it,
			// and pos has reached 98. completionHandler then checks again with its own lower pos
			// threshold of 90.
			if (!player.mediaPlayer.isPlaying() && !isPause && player.pos >= 98
					&& completionHandler != null) {
				// 视频播放完成，或者播放器退出
				completionHandler.sendMessage(completionHandler.obtainMessage());
				}
			}
		}
	};

	/**
	 * 监视视频播放是否完成，并准备播放下一条
	 */
	private Handler completionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// isNext needs a stopped player that the user did not pause and pos above 90, so a
			// message that arrives early or after a manual pause does nothing.
			boolean isNext = false;
			if (player.mediaPlayer != null && !player.mediaPlayer.isPlaying()
					&& !isPause) {// 已经开始播放
				if (player.pos > 90) {
					isNext = true;
				}
			}
			Log.i(LOG_TAG, "视频播放完成是否准备下一条播放内容：" + "isNext：" + isNext + ".isPlayAD:"
					+ isPlayAD + ",autoPlay：" + autoPlay);

			if (isNext) {

				// After an ad, picNo is left unchanged, so playVideo plays the video at that same
				// index. isPlayAD is true here, so that call skips the ad.
				if (isPlayAD) {
					Log.i(LOG_TAG, "视频播放完成准备播放下一条广告");
					zone_player_pb.setVisibility(View.VISIBLE);
					playVideo();
				} else if (autoPlay) {
					Log.i(LOG_TAG, "视频播放完成准备播放下一条视频");
					setVisibility(View.GONE);
					playNextVideo();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the single message from onStart's polling thread and runs the first playVideo on
	 * the main thread.
	 */
	private Handler mediaPlayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(LOG_TAG, "mediaPlayerHandler----playVideo");
			playVideo();
			super.handleMessage(msg);
		}
	};

	/**
	 * Converts the bar position to a time while the bar moves, and calls seekTo only when the
	 * touch ends, so a drag seeks once.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Runs for every change, whether from the user or not. Example: duration 120000 ms,
			// progress 25 and max 100 give 30000 ms.
			this.progress = player.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i(LOG_TAG, "手动调整播放进度：" + this.progress);
			player.mediaPlayer.seekTo(this.progress);
		}
	}

}
