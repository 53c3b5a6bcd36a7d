/*
 * Plays a video from ZoneManager's latest-video list inside a child player that is built from
 * Bundles, with an ad tag added on a count-based schedule. onCreateView reads the quality
 * preference and the ad settings, then getMoviePath selects the current and next video at
 * Util.picNo. play builds a VOD or live bundle and either creates the player or swaps the video
 * into the existing one. onNextEpisode and onPlayerInitErrorReload both return to play. Every call
 * to play advances the app-wide ZoneApplication.videoCount, and getVodBundle reads that count to
 * decide on an ad.
 */
package com.cydara.tvbweekly.zone.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.TVBPlayerActivity;
import com.cydara.tvbweekly.zone.activity.VideoActivity;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.videoplayer.VideoInfo;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoPlayerFragment extends TVBPlayerFragment {

    public View rootView;
    public boolean islive = false;
    /**
     * Read once in onCreateView; getMoviePath must not run before that, since it calls equals on
     * this.
     */
    public String quality = null;

    public Video currentVideo;
    public Video nextVideo;

    public VideoInfo mVideoInfo;


    /**
     * Loaded from ZoneManager's ad settings in onCreateView, with the code defaults start 1 and
     * interval 3; only adStart and adInterval are used to choose which videos carry an ad.
     */
    public int adStart;
    public int adInterval;
    public int adTimeout;
    public int adMidroll;
    public int adPostroll;
    public int adPreroll;
    public int adCurIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_player, container, false);
        ((TVBPlayerActivity) getActivity()).setTVBPlayerFragment(this);

        quality = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("video_quality", "HD");
        adStart = ZoneManager.getInstance().getAdConfig("instream_video_every_n_start", 1);
        adInterval = ZoneManager.getInstance().getAdConfig("instream_video_every_n_interval", 3);
        adPreroll = ZoneManager.getInstance().getAdConfig("instream_video_every_n_preroll", 1);
        adMidroll = ZoneManager.getInstance().getAdConfig("instream_video_every_n_midroll", 0);
        adPostroll = ZoneManager.getInstance().getAdConfig("instream_video_every_n_postroll", 0);
        adTimeout = ZoneManager.getInstance().getAdConfig("instream_video_every_n_timeout", 5);
        // getMoviePath answers null after finishing the activity, so no player is created in that
        // case.
        if (getMoviePath() != null) {
            play();
        }
        return rootView;
    }
    public VideoActivity getVideoActivity() {
        return (VideoActivity) getActivity();
    }

    @Override
    public Bundle getVodBundle(){
        // Resets the inherited mid-roll flag for the new video, and sets skipNextStop only when an
        // existing player is about to be swapped rather than created.
        isNextAdMidRoll = false;
        if(playerFragment != null)
            skipNextStop = true;
        Bundle bundle = new Bundle();

        bundle.putString("video_path", currentVideo.getCurrUrl());

        bundle.putString("subtitle", currentVideo.getTitle());
        bundle.putString("default_subtitle", currentVideo.getTitle());
        bundle.putString("VIDEO_ID", currentVideo.getId());
        bundle.putBoolean("software_decode", false);
        bundle.putInt("start_time", 0);
        bundle.putString("title", currentVideo.getTitle());
        bundle.putBoolean("is_live", false);

        bundle.putString("episode_name", currentVideo.getTitle());
        System.out.println("EPISODE_NAME="+currentVideo.getTitle()+",VIDEO_PATH="+currentVideo.getCurrUrl());
        if (nextVideo != null) {
            bundle.putString("next_episode_name", nextVideo.getTitle());
            bundle.putString("next_episode_thumbnail_url",
                    ZoneManager.getInstance().getVideoImageURL(nextVideo.getId()));
            System.out.println("NEXT_EPISODE_NAME="+nextVideo.getTitle()+",NEXT_EPISODE_THUMBNAIL_URL="+
                    ZoneManager.getInstance().getVideoImageURL(nextVideo.getId()));
        }


        ArrayList<Integer> break_list = new ArrayList<>();

        // Both lists are empty or null, so no break points or ad-roll sequence are supplied here.
        bundle.putIntegerArrayList("break_point_list", break_list);
        bundle.putIntegerArrayList("adroll_sequence_list", null);

        // an ad is shown on the adStart-th video and then after every adInterval videos
        if (ZoneApplication.videoCount == adStart || ((ZoneApplication.videoCount - adStart ) % (adInterval+1) == 0 && ZoneApplication.videoCount > adStart)){
            setAdBundle(bundle);
            System.out.println("ZoneApplication.videoCount=="+ZoneApplication.videoCount);
        }else {
            // When no ad is due, the key is still set, but to an empty string.
            bundle.putString("ad_tag", "");
        }

        System.out.println("adtag="+bundle.get("ad_tag"));


        return bundle;
    }

    public void setAdBundle(Bundle bundle){
        Bundle b = getAdBundle();
        StringBuilder sb = new StringBuilder();
        // Joins every ad parameter as key=value followed by "&"; the fixed trailer appended
        // afterwards ends the query, so it never ends with a bare "&". Key order follows the
        // Bundle's key set.
        for(String key : b.keySet()) {
            sb.append(key).append("=").append(b.get(key)).append("&");
        }
        sb.append("ciu_szs");
        String adTag = "https://pubads.g.doubleclick.net/gampad/ads?";
        adTag += sb.toString();
        bundle.putString("ad_tag", adTag);
    }


    @Override
    public Bundle getLiveBundle(){
        Bundle bundle = new Bundle();
        bundle.putString("video_path", currentVideo.getCurrUrl());
        bundle.putString("subtitle", currentVideo.getTitle());
        bundle.putString("default_subtitle", currentVideo.getTitle());
        bundle.putString("VIDEO_ID", currentVideo.getId());
        bundle.putString("title", currentVideo.getTitle());
        bundle.putBoolean("is_live", true);
        bundle.putBoolean("is_drm", false);
        bundle.putBoolean("is_from_push", false);
        bundle.putBoolean("software_decode", false);
        bundle.putInt("start_time", 0);
        return bundle;
    }

    @Override
    public Bundle getAdBundle(){

        Bundle bundle = new Bundle();
        bundle.putString("sz", "480x320");
        bundle.putString("iu", URLConstants.AD_UNIT+"/video");
        bundle.putString("impl","s");
        bundle.putString("gdfp_req", "1");
        bundle.putString("env", "vp");
        bundle.putString("output", "xml_vast2");
        bundle.putString("unviewed_position_start", "1");
        bundle.putString("ad_rule","1");

        bundle.putString("url", "com.cydara.TVB-Zone");

        // The correlator is the current time in whole seconds, so requests built within the same
        // second share it.
        String timeStamp = Calendar.getInstance().getTimeInMillis() / 1000 + "";
        bundle.putString("correlator", timeStamp);
        String cust_params = "adtype=video&dtype=" + Util.getDeviceType("");
        // Encoded once so the inner "&" and "=" stay inside the cust_params value instead of
        // splitting the outer query built in setAdBundle.
        cust_params = URLEncoder.encode(cust_params);
        bundle.putString("cust_params", cust_params);
        bundle.putString("ad_rule","1");
        return bundle;

    }

    @Override
    public void onNextEpisode() {
        super.onNextEpisode();
        // Cleared so the player settings are applied again for the new episode before play runs.
        isPlayerSettingApplied = false;
        if (getMoviePath() != null) {
            play();
        }
    }

    /**
     * The first call creates the player, and later calls swap the video in the existing one. Every
     * call, including error reloads, first advances videoCount, which the ad schedule reads.
     */
    public void play(){
        // Incremented before the bundle is built, so the ad check in getVodBundle sees this
        // video's count; error reloads also count, which shifts the ad schedule.
        ZoneApplication.videoCount++;
        // islive is only read on this path and the swap path below, choosing which bundle type is
        // built.
        if (playerFragment == null) {
            if(!islive) {
                setBundle(getVodBundle());
                initPlayer(null, false, VideoPlayerFactory.DrmType.PLAIN,  false, rootView);
                playerFragment.changeSubtitle(currentVideo.getTitle(), currentVideo.getTitle());

            } else {
                setBundle(getLiveBundle());
                initPlayer(null, true, VideoPlayerFactory.DrmType.PLAIN, false, rootView);
                playerFragment.changeSubtitle(currentVideo.getTitle(), currentVideo.getTitle());
            }
        } else {
            // The new bundle is kept, so later tags carry this video's ID.
            Bundle b = islive ? getLiveBundle() : getVodBundle();
            setBundle(b);
            playerFragment.updateVideo(b);
            playerFragment.changeSubtitle(currentVideo.getTitle(), currentVideo.getTitle());
        }
    }

    @Override
    public void updatePlayerLayout(boolean isStretch) {
        super.updatePlayerLayout(isStretch);
    }

    @Override
    public void onPlayerInitErrorReload() {
        try {
            if (playerFragment != null) {
                // The broken child player is dropped so that play takes its creation branch;
                // commitAllowingStateLoss lets the removal run even after the state has been
                // saved.
                getChildFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
                playerFragment = null;
            }
            play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks the current video at Util.picNo and the one after it as next. Any failure in the
     * lookup finishes the activity and answers null.
     */
    private Video getMoviePath(){

        String nextUrl = "";
        String url;
        List<Video> videos = ZoneManager.getInstance().getLatestVideos();
        try {
            Log.e("getMoviePath====", "currentVideo: " + Util.picNo);
            // Util.picNo selects the current video; an index outside the list, or a null list,
            // ends in the catch below.
            currentVideo = videos.get(Util.picNo);
            // The last video in the list has no next video, so the next-episode fields are left
            // out of the VOD bundle.
            if(Util.picNo < videos.size()-1){
                nextVideo = videos.get(Util.picNo+1);
            }else{
                nextVideo = null;
            }
        }catch (Exception e){
            getActivity().finish();
            return null;
        }

        // auto select sd/hd video
        if(quality.equals("SD")){
            url = currentVideo.getSdVideo();
        }else{
            url = currentVideo.getHdVideo();
        }
        currentVideo.setCurrUrl(url);
        if(nextVideo != null){
            nextVideo.setCurrUrl(nextUrl);
        }
        // update videoInfo
        if(Util.videoInfo != null){
            mVideoInfo = Util.videoInfo;
            // A shared VideoInfo is reused only when it was made for the same URL; otherwise it is
            // cleared and a fresh one is created below.
            if(!mVideoInfo.currentVideoUrl.equals(currentVideo.getCurrUrl())){
                Util.videoInfo = null;
            }
        }

        if(Util.videoInfo == null){
            mVideoInfo = new VideoInfo();
            mVideoInfo.currentVideoUrl = url;
        }

        return currentVideo;
    }

}
