/*
 * Full-screen video screen built on TVBPlayerActivity that hosts a VideoPlayerFragment, keeps the
 * screen on and reacts to network loss. It registers mHandler with NetworkConnectivityManager for
 * message 100 between onStart and onDestroy. A lost connection that lasts 1.5 seconds ends in a
 * dialog whose button closes the screen.
 */
package com.cydara.tvbweekly.zone.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydara.media.fragment.NexStreamingPlayerFragment;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.fragment.VideoPlayerFragment;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;
import com.cydara.util.manager.NetworkConnectivityManager;

public class VideoActivity extends TVBPlayerActivity{

	public VideoPlayerFragment mVideoPlayerFragment;
	public NetworkConnectivityManager mNetworkConnectivityManager;
	
	/**
	 * Created with the main thread's looper during field setup, so the posted runnable and the
	 * dialog run on the UI thread.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // network status message
				final NetworkConnectivityManager.State state = (NetworkConnectivityManager.State) msg.obj;
				// not connected
				if (state == NetworkConnectivityManager.State.NOT_CONNECTED) {
					// Waits 1.5 s, then pauses a NexStreaming player and shows a dialog whose
					// button closes the activity, unless the connection is back by then.
					mHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							// Re-reading the state after the delay skips the pause and the dialog
							// when the connection came back within 1.5 seconds.
							if (mNetworkConnectivityManager.getState() != NetworkConnectivityManager.State.NOT_CONNECTED) {
								return;
							}
							if(mVideoPlayerFragment.getPlayer() instanceof NexStreamingPlayerFragment){
								((NexStreamingPlayerFragment) mVideoPlayerFragment.getPlayer()).getPlayer().pause();
							}
							mVideoPlayerFragment.showDialog(VideoActivity.this, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									finish();
								}
							}, getString(R.string.warning_no_network_message_2));
						}
						
					}, 1500);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView; called after content is added,
		// the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ac_video_player);
		
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;
		
		fragmentManager = getSupportFragmentManager();
		// When recreated, the fragment manager has brought back the player fragment already.
		if (savedInstanceState == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			mVideoPlayerFragment = new VideoPlayerFragment();
			fragmentTransaction.replace(R.id.fragment_container_player, mVideoPlayerFragment);
			// commitAllowingStateLoss lets the transaction go through even if the activity's state
			// has already been saved.
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			mVideoPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentById(R.id.fragment_container_player);
		}
		
		mNetworkConnectivityManager = NetworkConnectivityManager.getInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mNetworkConnectivityManager.registerHandler(
				100, mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Util.fromBackBtn = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The player sees the new configuration before super runs checkOrientation and lays out
		// the container again.
		if (mVideoPlayerFragment != null && mVideoPlayerFragment.getPlayer() != null) {
			mVideoPlayerFragment.getPlayer().onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	
	}

	/**
	 * Ignores the computed height and makes the container fill its parent, so the player always
	 * takes the full screen here.
	 */
	public void onPlayerLayoutChange(int height) {
		View container = findViewById(R.id.fragment_container_player);
		
		container.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
		container.invalidate();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mNetworkConnectivityManager.unregisterHandler(
				100);
		// Removes any pending 1.5-second check so no dialog is shown for an activity that is
		// already gone.
		mHandler.removeCallbacksAndMessages(null);
		
		Util.picNo = 0;
	}

	@Override
	public boolean onKeyDown(final int keyCode,final KeyEvent event) {
		boolean isKeyDownHandled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Posting defers the flag changes and finish until after this key event returns.
			// Reporting the key as handled stops the default back handling from also running.
			new Handler().post(new Runnable(){
				public void run() {
					mVideoPlayerFragment.isBackPressed = true;
					mVideoPlayerFragment.isPlayFinish = true;
					finish();
				}
			});
			
			
			
			isKeyDownHandled = true;
		} else {
			
			isKeyDownHandled = super.onKeyDown(keyCode, event);
		}
		
		return isKeyDownHandled;
	}
	
	
}
