/*
 * Hosts a child video player fragment and turns its status callbacks, button actions and ad events
 * into analytics tags and navigation. initPlayer sets up the player factory, chooses a Bundle, and
 * either reuses the current player or creates one in the layout container. That Bundle is shared
 * state: every tag reads its "VIDEO_ID" and the completion logic reads "is_live". Completion, the
 * next-episode button and errors act on shared flags and on the static Util.picNo index into
 * ZoneManager's latest videos, calling subclass hooks such as onNextEpisode and onShare.
 */
package com.cydara.tvbweekly.zone.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.BaseVideoPlayerFragment.PlayerStatus;
import com.cydara.media.fragment.BaseVideoPlayerFragment.TrackingType;
import com.cydara.media.fragment.BaseVideoPlayerFragment.TvbPlayerLifeCycleListener;
import com.cydara.media.fragment.BaseVideoPlayerFragment.TvbPlayerTrackingController;
import com.cydara.media.fragment.NexStreamingPlayerFragment;
import com.cydara.media.fragment.OctoshapePlayerFragment;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.fragment.VideoPlayerFactory.DeviceType;
import com.cydara.media.fragment.VideoPlayerFactory.QualityType;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.TVBPlayerActivity;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;

import java.util.List;

/**
 * Abstract base for player screens; subclasses supply the Bundle through setBundle or by
 * overriding getVodBundle/getLiveBundle, and override the empty hooks to react to player events.
 */
public abstract class TVBPlayerFragment extends Fragment{
	
	protected View rootView;
	public BaseVideoPlayerFragment playerFragment;	//the video player fragment
	protected ZoneApplication mZoneApplication;
	/**
	 * Copied from the application in initPlayer; first is treated as a width for the 16:9 height
	 * in updatePlayerLayout, and second is used directly as a height in stretched mode.
	 */
	protected Pair<Integer, Integer> pair;
	protected Bundle bundle;
	
	/**
	 * Fraction of the 16:9 height used on a tablet in landscape; with pair.first 1280 the height
	 * is 720 in portrait and 468 in tablet landscape.
	 */
	public static float playerSizePerScreen = 0.65f;
	boolean skipNextStop = false;
	/**
	 * Set to true each time the main video starts.
	 */
	public boolean isNextAdMidRoll = false;

    public String ad_cust_params;
    public String ad_videoId = "x";
    /**
     * Gates auto-advance on completion: set true when a non-live video starts and cleared when an
     * episode change begins, so a second completion before the next start does not advance again.
     */
    public boolean isPlayerSettingApplied = true;
    public boolean shareEnd = false;
    boolean isTrackingHistory = false;

	public BaseVideoPlayerFragment getPlayer(){
		return playerFragment;
	}
	
	@Override
	public void onDestroy() {
        // Reset here so the flag does not carry over to a later instance of this fragment.
        isTrackingHistory = false;
        super.onDestroy();

    }
	
	/**
	 * Must run after the fragment is attached, because it reads the activity's application for the
	 * screen pair and the tablet flag.
	 */
	public void initPlayer(Bundle savedInstanceState, boolean isLive, VideoPlayerFactory.DrmType drm, boolean adInsertion, View rootView){
		this.rootView = rootView;
		mZoneApplication = (ZoneApplication)getActivity().getApplication();
		pair = mZoneApplication.pair;
		
		// The factory is initialised with the device type before getPlayerInstance below so the
		// player is created for that type.
		if(ZoneApplication.isTablet)
			VideoPlayerFactory.init(DeviceType.TABLET);
		else
			VideoPlayerFactory.init(DeviceType.MOBILE);
		

		// A Bundle already given through setBundle is kept; only when none exists are the
		// overridable VOD or live getters asked for one.
		if(!isLive){
			if(bundle == null)
				bundle = getVodBundle();
		}else{
			if(bundle == null)
				bundle = getLiveBundle();
		}
		
		
		// An existing VOD player just gets the new Bundle and the method returns without creating
		// a fragment, while an existing live player is force-stopped and dropped so a fresh one is
		// built below.
		if(playerFragment != null){
			if(!isLive){
				playerFragment.updateVideo(bundle);
				return;
			}else{
				playerFragment.forceStop();
				playerFragment = null;
			}
		}
		
		// The requested quality is always 1080p; both listeners in this class are handed to the
		// player, so every callback below arrives through them.
		playerFragment = VideoPlayerFactory.getPlayerInstance(playerFragment, 
				isLive, drm, QualityType.QUALITY_1080P, adInsertion, bundle, 
			    tvbPlayerLifeCycleListener, tvbPlayerTrackingController);
		playerFragment.setArguments(bundle);
		
		// On a fresh start the player is placed into the container; commitAllowingStateLoss lets
		// the transaction go through even if the host state was already saved.
		if(savedInstanceState == null) {
			 //add the fragment container
			 getChildFragmentManager()
			 .beginTransaction()
			 .replace(R.id.layout_video_container, playerFragment)
			 .commitAllowingStateLoss();
		} else {
			// The fragment manager has brought back the player shown before; that one is used.
			playerFragment = (BaseVideoPlayerFragment) getChildFragmentManager()
					.findFragmentById(R.id.layout_video_container);
		}
	}
	
	/**
	 * Call before initPlayer so the VOD/live getters are not consulted, or later to change what
	 * later tags report as VIDEO_ID.
	 */
	public void setBundle(Bundle bundle){
		this.bundle = bundle;
	}
	
	@Override
	public void onPause(){
		Log.e("","onPause");
		super.onPause();
	}
	
	
	
	@Override
	public void onResume() {
		Log.e("","onResume");
		super.onResume();
	}

	/**
	 * The base version returns the current Bundle, which is null until setBundle is called;
	 * subclasses override it to build the VOD arguments.
	 */
	public Bundle getVodBundle(){
		return bundle;
	}
	
	public Bundle getLiveBundle(){
		return bundle;
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch and offers only a "yes" button,
	 * so onClickListener is the only way to close it.
	 */
	public void showDialog(Context context, DialogInterface.OnClickListener onClickListener, String displayMessage)
	{
            AlertDialog dialog = new AlertDialog.Builder(context)
            .setMessage(displayMessage)
            .setPositiveButton(context.getResources().getString(R.string.yes), onClickListener)
            .setCancelable(false).create();
            dialog.show();
	}
	/**
	 * Heights are derived from pair.first at 16:9; for example 1080 gives 607, and 394 on a tablet
	 * in landscape. Stretched mode uses pair.second plus 44dp instead.
	 */
	public void updatePlayerLayout(boolean isStretch){
		if(rootView != null){

			View v = rootView.findViewById(R.id.layout_video_container) ;
            // Any exception, for example a rootView without the container, is printed and the
            // height is left as it was.
            try {
                int videoPlayerHeight = (int)(pair.first / 16.0f * 9.0f);

                if(ZoneApplication.isTablet && !mZoneApplication.isPortrait())
                    videoPlayerHeight = (int)(pair.first / 16.0f * 9.0f * playerSizePerScreen);

                if(isStretch)
                    v.getLayoutParams().height = pair.second + ZoneApplication.dp2px(getActivity(), 44);
                else
                    v.getLayoutParams().height = videoPlayerHeight;

                // Changing the LayoutParams object in place does not request a new layout by
                // itself; only invalidate is called here.
                v.invalidate();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
		}
	}
	/**
	 * Hooks below do nothing here; subclasses override them and the listeners call them.
	 */
	public void onShare(){}
	public void onNextEpisode(){}
	public void showSubtitle(){}
	public void showQuality(){}
	public void showAudioChannel(){}
	/**
	 * Flips the host activity's immersive flag and then enters full screen or returns to portrait
	 * to match it; the host must be a TVBPlayerActivity.
	 */
	public void onSwitchFullScreen(){
		((TVBPlayerActivity) getActivity()).isImmersiveModeEnabled = !((TVBPlayerActivity) getActivity()).isImmersiveModeEnabled;
		if(((TVBPlayerActivity) getActivity()).isImmersiveModeEnabled)
			((TVBPlayerActivity)getActivity()).goFullScreen();
		else
			((TVBPlayerActivity)getActivity()).shrinkToPortraitMode();

	}
    /**
     * Only a VideoPlayerFragment subclass with video info records anything: the position is cut to
     * int, stored, and the info is published through the static Util.videoInfo.
     */
    public void onHistory(long time)
    {
        if(this instanceof VideoPlayerFragment)
            if(((VideoPlayerFragment) this).mVideoInfo != null) {

                ((VideoPlayerFragment) this).mVideoInfo.currentVideoTime = (int) time;
                Util.videoInfo = ((VideoPlayerFragment) this).mVideoInfo;

            }
    }

    /**
     * Only a NexStreaming player is stopped when a share session ends; other player types keep
     * running.
     */
    public void onShareSessionEnd(){
        if(playerFragment != null && getPlayer() instanceof NexStreamingPlayerFragment) {
            ((NexStreamingPlayerFragment) getPlayer()).getPlayer().stop();
        }
    }

    public void onShareForcePlay(){

    }

    public void onNetworkStatusChanged(){

    }

    public void onPlayerInitErrorReload(){

    }

    /**
     * The base Bundle is empty, so the ad tags report null for iu, sz and cust_params unless a
     * subclass overrides this.
     */
    public Bundle getAdBundle(){
        Bundle adBundle = new Bundle();
        return adBundle;
    }

    /**
     * Once set, pause callbacks stop producing pause tags.
     */
    public boolean isBackPressed = false;
	
	/**
	 * When true, a VOD completion always leaves the screen and never auto-advances.
	 */
	public boolean isPlayFinish = false;
	/**
	 * Set on completion and cleared when the next episode is started; while set, pause and end
	 * tags are not pushed.
	 */
	public boolean isVideoFinish = false;
	
	/**
	 * Receives player status changes; apart from the first if/else-if pair each check is its own
	 * if, so one call is compared against every status.
	 */
	TvbPlayerLifeCycleListener tvbPlayerLifeCycleListener = new TvbPlayerLifeCycleListener(){

		@Override
		public void onTvbPlayerChangeStatus(PlayerStatus action,
				Object... params) {
			// Pause tags are dropped with no player, after the video finished, or after back was
			// pressed.
			if(PlayerStatus.MAIN_VIDEO_PAUSE == action){
				
				if(playerFragment == null)
				{
					return;
				}
				if(isVideoFinish || isBackPressed)
					return;
				
				// Every playback tag has this shape; only "label" changes, and the ID fields and
				// screen name come from the Bundle's VIDEO_ID.
				TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "pause", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));
				System.out.println("state==pause" + ",scnName=" + bundle.get("VIDEO_ID"));
			}else if(PlayerStatus.MAIN_VIDEO_END == action){
				// An end status after completion pushes no "stop" tag.
				if(isVideoFinish)
					return;
                    TVBTagManager.pushTag(mZoneApplication, DataLayer.mapOf("event", "stateChange",
                            "resID", "video",
                            "type", "playback",
                            "label", "stop",
                            "ID", bundle.get("VIDEO_ID"),
                            "videoID", bundle.get("VIDEO_ID"),
                            "scnName", "evideo/" + bundle.get("VIDEO_ID")));
                    System.out.println("state==stop,scnName=" + bundle.get("VIDEO_ID"));
			}
			if(PlayerStatus.MAIN_VIDEO_PLAY == action){
				
				if(playerFragment == null)
				{
					return;
				}
				if(bundle != null && !bundle.getBoolean("is_live", false)){
					
				}
				TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "play", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
				System.out.println("state==play" + ",scnName=" + bundle.get("VIDEO_ID"));
			}
			// On start the player's settings button area is hidden and its parent's background
			// cleared before the tags are pushed.
			if(PlayerStatus.MAIN_VIDEO_START == action){
				
				if(playerFragment == null)
				{
					return;
				}else{
					View v = playerFragment.getView().findViewById(R.id.setting_button_layout);
					if(v != null){
						v.setVisibility(View.GONE);
						
				        View parent = (View)v.getParent();
				        if (parent != null)
				        {
				        	// View.setBackground exists only from API 16, so older devices use the
				        	// deprecated setBackgroundDrawable.
				        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
							   parent.setBackgroundDrawable(null);
							else
							   parent.setBackground(null);
				        } 
					}
				}
				isNextAdMidRoll = true;
				// A new non-live video re-enables auto-advance for its own completion.
				if(bundle != null && !bundle.getBoolean("is_live", false)){
					isPlayerSettingApplied = true;
				}
		        // A start produces two tags in order: "start" and then "play".
		        TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "start", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
				
				
				System.out.println("state==start" + ",scnName=" + bundle.get("VIDEO_ID"));
				//start or resume
				TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "play", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
				System.out.println("state==play" + ",scnName=" + bundle.get("VIDEO_ID"));
			}
			if(PlayerStatus.IN_STREAM_AD_START == action){
				
				if(playerFragment == null)
				{
					return;
				}else{
					System.out.println("state== IN_STREAM_AD_START");
				}
			}
			if(PlayerStatus.IN_STREAM_AD_END == action){
				
				if(playerFragment == null)
				{
					return;
				}else{
					System.out.println("state== IN_STREAM_AD_END");
				}
			}
			
			if(PlayerStatus.IN_STRRAM_AD_ERROR == action){
				System.out.println("state== IN_STRRAM_AD_ERROR");
			}
			// When sharing ends, onShareSessionEnd stops a NexStreaming player.
			if(PlayerStatus.SHARING_END == action){
				onShareSessionEnd();
				System.out.println("state== SHARING_END");
			}
			if(PlayerStatus.SHARING_START == action){
				System.out.println("state== SHARING_START");
			}
			if(PlayerStatus.MAIN_VIDEO_ERROR == action){
				System.out.println("state== MAIN_VIDEO_ERROR");
			}
			// The "finish" tag is pushed for live and VOD alike; only non-live videos go on to
			// auto-advance or leave the screen.
			if(PlayerStatus.MAIN_VIDEO_COMPLETION == action){
				TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "finish", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
				
				System.out.println("state==finish" + ",scnName=" + bundle.get("VIDEO_ID"));
				isVideoFinish = true;
				if(bundle != null && !bundle.getBoolean("is_live", false)){
                    // With no player left there is nothing to advance, so the screen is left at
                    // once.
                    if(playerFragment == null)
                    {
                        getActivity().onBackPressed();
                        return;
                    }
					// Autoplay counts as on when the preference has never been stored.
					boolean isAutoPlay = 
							PreferenceManager.getDefaultSharedPreferences(getActivity())
							.getBoolean("autoplay", true);
						List<Video> list = ZoneManager.getInstance().getLatestVideos();

						if(isPlayerSettingApplied && !isPlayFinish){
							
                            // Advances Util.picNo through the latest list and skips a single null
                            // entry. With size 5: picNo 2 moves to 3 if list[3] is set; if list[3]
                            // is null and list[4] is set it moves to 4; if both are null it goes
                            // back. At picNo 4 it just goes back.
                            if(isAutoPlay && Util.picNo + 1 < list.size())
                            {
                                Util.picNo++;
                                if(list.get(Util.picNo) == null)
                                {
                                    // The size check makes sure index picNo + 1 exists before it
                                    // is read.
                                    if(list.size() - Util.picNo > 1  && list.get(Util.picNo + 1) != null)
                                    {
                                        Util.picNo++;
                                        // Cleared before onNextEpisode so a repeated completion
                                        // cannot advance twice, and isVideoFinish is cleared after
                                        // so the next video's pause and end tags are pushed.
                                        isPlayerSettingApplied = false;
                                        onNextEpisode();
                                        isVideoFinish = false;
                                    }
                                    else
                                        getActivity().onBackPressed();
                                }
                                else {
                                    isPlayerSettingApplied = false;
                                    onNextEpisode();
                                    isVideoFinish = false;
                                }
							} else{
                                getActivity().onBackPressed();
                            }
						}
                    // Runs after the block above, so with isPlayFinish the screen is left even
                    // when auto-advance is gated off.
                    if(isPlayFinish)
                        getActivity().onBackPressed();
				}
				
				
			}
			
			if(PlayerStatus.ORIENTATION_CHANGE == action){
				System.out.println("state== ORIENTATION_CHANGE");
			}
		}

		// Any exception while handling an error is printed and swallowed so the callback never
		// throws back into the player.
		@Override
		public void onTvbPlayerError(PlayerStatus action, Object... params) {
            try {
                // A root-view failure during player setup is passed to the reload hook.
                if (PlayerStatus.INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER == action) {
                    onPlayerInitErrorReload();
                }

                if (action == PlayerStatus.IN_STRRAM_AD_ERROR) {
                    // params[0] is taken as a code and turned into text before matching against
                    // the fixed list below.
                    if (params != null && params.length > 0) {
                        String temp = String.valueOf(params[0]);
                        if (temp != null) {
                            if (temp.equalsIgnoreCase("10002")
                                    || temp.equalsIgnoreCase("100021")
                                    || temp.equalsIgnoreCase("100022")
                                    || temp.equalsIgnoreCase("100023")
                                    || temp.equalsIgnoreCase("100026")
                                    || temp.equalsIgnoreCase("10003")
                                    || temp.equalsIgnoreCase("100031")
                                    || temp.equalsIgnoreCase("100032")
                                    || temp.equalsIgnoreCase("100033")
                                    || temp.equalsIgnoreCase("100036")
                                    || temp.equalsIgnoreCase("10011")
                                    || temp.equalsIgnoreCase("10020")
                                    || temp.equalsIgnoreCase("10021")
                                    || temp.equalsIgnoreCase("10900")) {
                                // Only a NexStreaming player is stopped, and only for a code in
                                // the list.
                                if (getPlayer() instanceof NexStreamingPlayerFragment)
                                    ((NexStreamingPlayerFragment) getPlayer()).getPlayer().stop();
                            }
                            // An Octoshape player is stopped whatever the code, because this check
                            // sits outside the code match.
                            if (getPlayer() instanceof OctoshapePlayerFragment)
                                ((OctoshapePlayerFragment) getPlayer()).getPlayer().stop();
                        }
                    }

                } else if (action == PlayerStatus.MAIN_VIDEO_ERROR) {
                    // Same handling as the ad error above, applied to errors of the main video.
                    if (params != null && params.length > 0) {
                        String temp = String.valueOf(params[0]);
                        if (temp != null) {
                            if (temp.equalsIgnoreCase("10002")
                                    || temp.equalsIgnoreCase("100021")
                                    || temp.equalsIgnoreCase("100022")
                                    || temp.equalsIgnoreCase("100023")
                                    || temp.equalsIgnoreCase("100026")
                                    || temp.equalsIgnoreCase("10003")
                                    || temp.equalsIgnoreCase("100031")
                                    || temp.equalsIgnoreCase("100032")
                                    || temp.equalsIgnoreCase("100033")
                                    || temp.equalsIgnoreCase("100036")
                                    || temp.equalsIgnoreCase("10011")
                                    || temp.equalsIgnoreCase("10020")
                                    || temp.equalsIgnoreCase("10021")
                                    || temp.equalsIgnoreCase("10900")) {
                                if (getPlayer() instanceof NexStreamingPlayerFragment)
                                    ((NexStreamingPlayerFragment) getPlayer()).getPlayer().stop();
                            }
                            if (getPlayer() instanceof OctoshapePlayerFragment)
                                ((OctoshapePlayerFragment) getPlayer()).getPlayer().stop();
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

		}
		
		// Share requests from the player go to the onShare hook.
		@Override
		public void onTvbPlayerShareToSocialNetwork(Object... params) {
            onShare();
		}
		

		@Override
		public void onTvbPlayerAction(
				com.cydara.media.fragment.BaseVideoPlayerFragment.PlayerAction action,
				Object... params) {
			// The action is cast to VideoPlayerAction, so the player must report actions of that
			// enum.
			VideoPlayerAction playerAction = (VideoPlayerAction) action;
			
			if(VideoPlayerAction.PLAY_BUTTON_CLICKED == playerAction){
			}else if(VideoPlayerAction.PAUSE_BUTTON_CLICKED == playerAction){
			}else if(VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED == playerAction){				
				onSwitchFullScreen();
			}else if(VideoPlayerAction.CLOSE_BUTTON_CLICKED == playerAction){
				// Close is handled like the system back button.
				getActivity().onBackPressed();
				System.out.println("CLOSE_BUTTON_CLICKED");
			}else if(VideoPlayerAction.SETTING_BUTTON_CLICKED == playerAction){
				
			}else if(VideoPlayerAction.SETTING_DONE_BUTTON_CLICKED == playerAction){
				
			}else if(VideoPlayerAction.CHAPTER_MARK_BUTTON_CLICKED == playerAction){
				
			}else if(VideoPlayerAction.CHAPTER_MARK_DONE_BUTTON_CLICKED == playerAction){
				
			}else if(VideoPlayerAction.CHAPTER_MARK_ITEM_CLICKED == playerAction){
				
			}else if(VideoPlayerAction.SHARE_BUTTON_CLICKED == playerAction){
				
			}else if(VideoPlayerAction.NEXT_EPISODE_BUTTON_CLICKED == playerAction){
                // Unlike completion, this ignores the autoplay preference and does not skip null
                // list entries; at the last index nothing happens.
                if (Util.picNo + 1 < ZoneManager.getInstance().getLatestVideos().size()) {
                    Util.picNo++;
                    onNextEpisode();
                    isVideoFinish = false;
                }
			}else if(VideoPlayerAction.LEARN_MORE_BUTTON_CLICKED == playerAction){
				
			} else if(VideoPlayerAction.SEEKBAR_MOVMENT_DETECTED == playerAction){
			} else if(VideoPlayerAction.SEEKBAR_FORWARD_DETECTED == playerAction){
		        // Seekbar and drag seeks both produce "forward" or "backward" tags with the same
		        // playback shape.
		        TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "forward", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
			} else if(VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED == playerAction){
		        TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "backward", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
			} else if(VideoPlayerAction.DRAG_SEEK_FORWARD_DETECTED == playerAction){
		        TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "forward", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
			} else if(VideoPlayerAction.DRAG_SEEK_BACKWARD_DETECTED == playerAction){
		        TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "stateChange",
								"resID", "video", 
								"type", "playback", 
								"label", "backward", 
								"ID", bundle.get("VIDEO_ID"),
								"videoID", bundle.get("VIDEO_ID"),
								"scnName", "evideo/" + bundle.get("VIDEO_ID")));	
			} else if(VideoPlayerAction.SEEKBAR_STAY_DETECTED == playerAction){
			} else if(VideoPlayerAction.SCREEN_ROTATE_PORTRAIT_DETECTED == playerAction){
			} else if(VideoPlayerAction.SCREEN_ROTATE_LANDSCAPE_DETECTED == playerAction){
			} else if(VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION == playerAction){
			} else if(VideoPlayerAction.SHOW_SUBTITLE_SELECTION == playerAction){
				// Subtitle and quality pickers are delegated to subclass hooks.
				showSubtitle();
			} else if(VideoPlayerAction.SHOW_QUALITY_SELECTION == playerAction){
				showQuality();
			} else if(VideoPlayerAction.HEART_BEAT_KICK_OUT == playerAction){
									
			} else if(VideoPlayerAction.HEART_BEAT_USAGE_EXCEED_LIMIT == playerAction){
				
			}
	
		}
		
		
		
	};
	
	/**
	 * Ad tags read their unit, size and custom params from getAdBundle on every call, and the
	 * device type from Util.getDeviceType.
	 */
	TvbPlayerTrackingController tvbPlayerTrackingController = new TvbPlayerTrackingController(){


		@Override
		public void doTvbInStreamAdTracking(TrackingType type, Object... params) {
			Bundle b = getAdBundle();
			
			// An ad request pushes an "apiRequest" tag.
			if(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST == type){
		        TVBTagManager.pushTag(mZoneApplication, 
						DataLayer.mapOf("event", "apiRequest",
								"resID", "adIMA", 
								"type", "instream", 
								"label", "video", 
								"adUnit", b.getString("iu"),
								"adSize", b.getString("sz"),
								
								"adCustParams",b.get("cust_params"),
								"adType", "video",
								"dType", Util.getDeviceType("")));
				System.out.println("event=apiRequest,resID=adIMA,type=instream,label=video,adUnit=" + b.getString("iu") + 
						",adsize=" + b.getString("sz") + 
						",adCustParams=" + b.get("cust_params") + 
						",dType=" + Util.getDeviceType("") + 
						"adType=video,dType=" + Util.getDeviceType(""));
			}else if(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE == type){
				
			}else if(VideoPlayerTrackingType.IN_STREAM_ADS_EVENT_RESPONSE == type){
				// Expects five params: status flag, a number only checked, ad position, pod
				// position and max duration; a parse or cast failure drops the tag without output.
				try{
					if(params != null){
					
						boolean status = Boolean.parseBoolean(String.valueOf(params[0]));
						// Parsed only so that a non-numeric value aborts the tag through
						// NumberFormatException; the result is discarded.
						Integer.parseInt(String.valueOf(params[1]));
						int adPos = Integer.parseInt(String.valueOf(params[2]));
						int adPodPos = Integer.parseInt(String.valueOf(params[3]));
						double maxDur = Double.parseDouble(String.valueOf(params[4]));
												
						 // "total" is 1 when status is true and 0 otherwise, next to the pod,
						 // position and duration values parsed above.
						 TVBTagManager.pushTag(mZoneApplication, 
									DataLayer.mapOf("event", "apiResponse",
											"resID", "adIMA", 
											"type", "instream", 
											"label", "video", 
											"status", status,
											"total", status ? 1 : 0,
											"adUnit", b.getString("iu"),
											"adSize", b.getString("sz"),
											
											"adCustParams",b.get("cust_params"),
											"adType", "video",
											"dType", Util.getDeviceType(""),
											"adPodPos", adPodPos,
											"adPos", adPos,
											"adMaxDur", maxDur));
						 System.out.println("event=apiResponse,resID=adIMA,type=instream,label=video,status=" + status + 
								 ",tatal=" + (status ? 1 : 0) + 
									",adUnit=" + b.getString("iu") + 
										",adsize=" + b.getString("sz") + 
										",adCustParams=" + b.get("cust_params") + 
										",dType=" + Util.getDeviceType("") + 
										"adType=video,dType=" + Util.getDeviceType("")+ 
										",adPodPos=" + adPodPos +
										",adPos=" + adPos + 
										",adMaxDur=" + maxDur
										);
						
					}
				}catch(ClassCastException e){
					
					
				}catch(NumberFormatException e){
					
					
				}
				
			}
		}
		

		@Override
		public void doTvbPlayerVideoTracking(Object... params) {
	        
		}

		@Override
		public void doTvbPlayerPageImpressionTracking(Object... params) {
			
		}

		@Override
		public void doTvbPlayerClickEventTracking(Object... params) {
		}
	};
}
