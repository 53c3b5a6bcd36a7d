/*
 * Supplies the on-screen controls for a TVBZoneHDPlayer: it inflates a controls layout into this
 * view, wires play/pause, back, seek bar and language buttons, and shows elapsed time over total
 * duration. Call bindMediaPlayer before any control is used and init(handler) before setLive,
 * setProgress or updatePlaybackTime, because those use views found in init. setVideoDuration
 * supplies the total used by the timer text and the drag preview.
 */
package com.cydara.tvbweekly.zone.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.mobile.ad.video.api.player.TVBVideoAdPlayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;

public class VideoPlayerController extends RelativeLayout {
	private ImageView btn_playPause;
	private ImageView btn_back;
	private Button btn_lang;
	private SeekBar seekbar;
	private TextView obj_playback_timer;
	private int currentProgress;
	private int mainVideoDuration = 0;
	private boolean isLive = false;
	private Context context;
	private TVBVideoAdPlayer obj_player;
	
	/**
	 * Starting as PLAYING makes the first tap pause; STOPPED is never assigned here, and in that
	 * state the play/pause button does nothing.
	 */
	private PlaybackState currentState = PlaybackState.PLAYING;
	private enum PlaybackState {
		STOPPED,
		PAUSED,
		PLAYING		
	}

	public VideoPlayerController(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Only a true value hides the seek bar, play/pause button and timer; passing false later does
	 * not show them again.
	 */
	public void setLive(boolean _isLive){
		
		isLive = _isLive;
		if (isLive){
			
			this.seekbar.setVisibility(View.GONE);
			this.btn_playPause.setVisibility(View.GONE);
			this.obj_playback_timer.setVisibility(View.GONE);
			
		}
	}
	
	public void setProgress(int progress){
		this.seekbar.setProgress(progress);
	}
	
	public void setVideoDuration(int _duration){
		this.mainVideoDuration = _duration;
	}
	
	/**
	 * Formats both values with Util.countTime and joins them as elapsed/total, taking the total
	 * from setVideoDuration.
	 */
	public void updatePlaybackTime(int _playbackTime){
		this.obj_playback_timer.setText(Util.countTime(_playbackTime) + "/" + Util.countTime(mainVideoDuration));
		
	}
	
	public void init( final Handler handler){
				
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mInflater.inflate(R.layout.media_controller, this);
	
	    
	    obj_playback_timer = (TextView)findViewById(R.id.position_over_duration);
	    
	    btn_playPause = (ImageView) findViewById(R.id.playPauseButton);
	    btn_playPause.setAdjustViewBounds(true);
	    btn_playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Toggles between PLAYING and PAUSED, swapping the icon and setting the player's
				// isManualPausing flag to match.
				if (currentState == PlaybackState.PLAYING){
					//pause player
					obj_player.pauseContent();
					((TVBZoneHDPlayer)obj_player).isManualPausing = true;
					btn_playPause.setImageResource(R.drawable.button_playercontrol_play);
					currentState = PlaybackState.PAUSED;
				}else if(currentState == PlaybackState.PAUSED){
					//resume player
					obj_player.resumeContent();
					((TVBZoneHDPlayer)obj_player).isManualPausing = false;
					btn_playPause.setImageResource(R.drawable.button_playercontrol_pause);
					currentState = PlaybackState.PLAYING;
				}
			}
		});
	    
	    btn_back = (ImageView) findViewById(R.id.backbutton);
	    btn_back.setAdjustViewBounds(true);
	    btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets shared static fields on Util, then sends an empty message to the handler
				// passed to init, which decides what going back means.
				Util.fromBackBtn = true;
				Util.videoInfo = null;
				handler.sendMessage(handler.obtainMessage());
			}
		});
	    
	    seekbar = (SeekBar) findViewById(R.id.musicSeekBar);
	    // Progress is measured in units of SeekBarRange, not in seconds or milliseconds.
	    seekbar.setMax(TVBZoneHDPlayer.SeekBarRange);
	    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// On release the drag flag is cleared, the last progress value (in seek-bar units) is
			// passed to seekTo, and playback resumes.
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				((TVBZoneHDPlayer)obj_player).draggingSeekBar = false;
				((TVBZoneHDPlayer)obj_player).seekTo(currentProgress);
				((TVBZoneHDPlayer)obj_player).resumeContent();	
				((TVBZoneHDPlayer)obj_player).seekBarRelease();
								
			}
			
			// The drag flag is raised before pausing so progress updates during the drag are
			// treated as previews.
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				((TVBZoneHDPlayer)obj_player).draggingSeekBar = true;
				((TVBZoneHDPlayer)obj_player).pauseContent();
				((TVBZoneHDPlayer)obj_player).seekBarPress();				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				
				currentProgress = progress;
				
				
				// While dragging, the timer previews the target time: if SeekBarRange were 1000,
				// progress 250 and duration 600 would give 0.25 × 600 = 150.
				if (((TVBZoneHDPlayer)obj_player).draggingSeekBar){
					float percentage = currentProgress / (float) TVBZoneHDPlayer.SeekBarRange;					
					int percentageTimeInSec = (int)(mainVideoDuration * percentage);
					updatePlaybackTime(percentageTimeInSec);
				}
			}
		});
	    
	    
	    btn_lang = (Button) findViewById(R.id.langbutton);
	    btn_lang.setText("chi");
	    btn_lang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A zero result means the label is exactly "chi"; the click only flips the label
				// text.
				int compareResult = "chi".compareTo(btn_lang.getText().toString()); 
				if (compareResult == 0){
					btn_lang.setText("eng");										
				}else{
					btn_lang.setText("chi");
				}				
			}
		});
	}


	/**
	 * The player must be a TVBZoneHDPlayer, because every listener casts to it.
	 */
	public void bindMediaPlayer(TVBVideoAdPlayer player){
		obj_player = player;
	}
	
}
