/*
 * Connects the IMA SDK to an AdPlayerControl supplied by the app. It builds a VideoAdPlayer that
 * the SDK drives, which forwards load, play, pause and stop to the control, and a
 * ContentProgressProvider; both read positions and durations from the control. The mIsAdDisplayed
 * flag is set on load or play and cleared on finish or fetch failure, and it decides which of the
 * two reports real progress. Each initAdAgent call builds a new agent whose results come back
 * through the listener methods here and are passed on to the control. Player events from the app
 * enter through getAdPlayerCallback and are sent on the UI thread to every callback the SDK
 * registered.
 */
package com.cydara.media.extension.ima;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.cydara.media.extension.ima.agent.TVBMytvMobileVideoAdAgent;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.media.extension.ima.listener.TVBMobileVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class IMAManager implements TVBMobileVideoAdListener {


    private VideoAdPlayer mVideoAdPlayer ;

    private ContentProgressProvider mContentProgressProvider ;

    private Context mContext ;

    /**
     * Read on SDK calls and inside UI-thread runnables. While true, ad progress can be real and
     * content progress is always reported as not ready.
     */
    private boolean mIsAdDisplayed ;

    private TVBMytvMobileVideoAdAgent tvbMobileVideoAdAgent;

    private ViewGroup mAdUiContainer ;

    /**
     * Optional; every use is null-checked, so without a control the SDK commands are dropped and
     * both progress sources report not ready.
     */
    private AdPlayerControl adPlayerControl ;

    /**
     * Read only when an agent is built, so changing it later affects only the next initAdAgent
     * call.
     */
    private String language = "zh-TW" ;

    private String adsite;



    /**
     * init runs in the constructor, so the player and progress provider exist before any getter
     * can return them.
     */
    public IMAManager(Context context) {
        mContext = context ;
        init();
    }

    public void setAdUiContainer(ViewGroup adUiContainer) {

        mAdUiContainer = adUiContainer ;
    }

    public void setAdPlayerControl (AdPlayerControl adPlayerControl) {

        this.adPlayerControl = adPlayerControl ;
    }

    public void setLanguage(String language) {
        this.language = language ;
    }

    public void setAdSite(String adsite) {
        this.adsite = adsite;
    }

    public String getAdSite() {
        return adsite;
    }



    /**
     * Filled by the SDK through addCallback. Because it is an ArrayList, duplicates are kept and
     * remove drops only the first match.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

    private void init() {

        mIsAdDisplayed = false ;

        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public VideoProgressUpdate getAdProgress() {

                // Example: duration 30000 and position 12000 give VideoProgressUpdate(12000,
                // 30000); a duration of 0, or no ad showing, gives VIDEO_TIME_NOT_READY.
                if (mIsAdDisplayed && adPlayerControl != null && adPlayerControl.getAdDuration() > 0) {
                    return new VideoProgressUpdate(adPlayerControl.getAdCurrentPosition() , adPlayerControl.getAdDuration());
                } else {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
            }

            @Override
            public void stopAd() {
                System.err.println("stopAd");
                if (adPlayerControl != null) {
                    adPlayerControl.stopAd();
                }
            }

            @Override
            public void resumeAd() {
                System.err.println("resumeAd");
                // Resume goes through playAd, so it also sets the flag and calls the control's
                // playAd; the control has no separate resume.
                playAd();

            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                System.err.println("removeCallback");
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public void playAd() {
                System.err.println("playAd");
                mIsAdDisplayed = true ;
                if (adPlayerControl != null) {
                    adPlayerControl.playAd();
                }
            }

            @Override
            public void pauseAd() {
                System.err.println("pauseAd");
                if (adPlayerControl != null) {
                    adPlayerControl.pauseAd();
                }
            }

            @Override
            public void loadAd(String url) {
                System.err.println("loadAd" + url);
                // Setting the flag at load time, not only at play, makes content progress report
                // not ready as soon as an ad is loaded.
                mIsAdDisplayed = true ;
                if (adPlayerControl != null) {
                    adPlayerControl.loadAd(url);
                }
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                System.err.println("addCallback");
                mAdCallbacks.add(videoAdPlayerCallback);
            }
        };

        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Content progress is not ready while an ad shows, without a control, or when the
                // player duration is 0 or less. Otherwise, for example, position 120000 of 600000
                // gives VideoProgressUpdate(120000, 600000).
                if (mIsAdDisplayed || adPlayerControl == null || (adPlayerControl !=null && adPlayerControl.getPlayerDuration() <= 0)) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(adPlayerControl.getPlayerCurrentPosition(), adPlayerControl.getPlayerDuration());
            }
        };

    }

    /**
     * Replaces any existing agent without calling its destroy(). Language and ad site are read
     * here, so changes made after this call do not reach this agent.
     */
    public void initAdAgent(String category , String programme , String episode , int pmad , int adRollNumber , String adType , String channel , String deviceType , String user) {
        tvbMobileVideoAdAgent = new TVBMytvMobileVideoAdAgent(mContext , mVideoAdPlayer , language);
        tvbMobileVideoAdAgent.setAdSite(getAdSite());
        tvbMobileVideoAdAgent.setVideoAdListener(this);
        // The request is sent only after the listener is attached, so its results reach this
        // manager.
        tvbMobileVideoAdAgent.requestVideoAd(category , programme , episode , pmad , adRollNumber , adType , channel , deviceType , user);
    }

    /**
     * Sets up the agent the same way as the overload above but requests by a single ad tag, and
     * likewise replaces any existing agent without destroying it.
     */
    public void initAdAgent(String adTag) {
        tvbMobileVideoAdAgent = new TVBMytvMobileVideoAdAgent(mContext , mVideoAdPlayer , language);
        tvbMobileVideoAdAgent.setAdSite(getAdSite());
        tvbMobileVideoAdAgent.setVideoAdListener(this);
        tvbMobileVideoAdAgent.requestVideoAd(adTag);
    }

    @Override
    public void onFinishedVideoAd() {
        // Clearing the flag lets content progress report real positions again and stops the relay
        // from forwarding player events.
        mIsAdDisplayed = false ;
        if (adPlayerControl != null) {
            adPlayerControl.onFinishedVideoAd();
        }

    }

    @Override
    public void onVideoAdFetchSuccess() {
        if (adPlayerControl != null) {
            adPlayerControl.onVideoAdFetchSuccess();
        }
    }

    @Override
    public void onVideoAdFetchFailure() {
        // Clearing the flag here returns progress reporting to the content player after a failed
        // fetch, as a finished ad does.
        mIsAdDisplayed = false ;
        if (adPlayerControl != null) {
            adPlayerControl.onVideoAdFetchFailure();
        }
    }

    @Override
    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }


    /**
     * The app's ad player calls this when its state changes. The context must be an Activity,
     * since each event is cast to one and posted to its UI thread. The flag is checked when the
     * runnable runs, not when the event arrives, so events are dropped if the ad has ended by
     * then.
     */
    VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onVolumeChanged(int i) {

        }

        @Override
        public void onResume() {
            System.err.println("videoAdPlayerCallback onResume");
            // A null context drops the event entirely.
            if (mContext!=null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                                callback.onResume();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onPlay() {
            System.err.println("videoAdPlayerCallback onPlay");
            if (mContext!=null) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                                callback.onPlay();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onPause() {
            if (mContext!=null) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mIsAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                                callback.onPause();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onError() {
            System.err.println("videoAdPlayerCallback onError");
            if (mContext!=null) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mIsAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                                callback.onError();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onEnded() {
            System.err.println("videoAdPlayerCallback onEnded");
            if (mContext!=null) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mIsAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                                callback.onEnded();
                            }
                        }
                    }
                });
            }
        }
    } ;

    /**
     * Give this to the ad playback code so its events reach the callbacks the SDK registered.
     */
    public VideoAdPlayer.VideoAdPlayerCallback getAdPlayerCallback() {

        return videoAdPlayerCallback ;
    }

    @Override
    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider ;
    }

    /**
     * Releases only the agent; the control, container and registered callbacks stay, so a later
     * initAdAgent builds a fresh agent.
     */
    public void destroy() {
        if (tvbMobileVideoAdAgent != null ) {
            tvbMobileVideoAdAgent.destroy();
            tvbMobileVideoAdAgent = null ;
        }
    }

    /**
     * This and the two methods below pass agent progress and results straight to the control, and
     * are dropped when no control is set.
     */
    @Override
    public void onVideoAdsDataSendingRequest() {
        if (adPlayerControl != null) {
            adPlayerControl.onVideoAdsDataSendingRequest();
        }
    }

    @Override
    public void onVideoAdsDataResponse(boolean isSuccess) {
        if (adPlayerControl != null) {
            adPlayerControl.onVideoAdsDataResponse(isSuccess);
        }
    }

    @Override
    public void onVideoAdsEventResponse(boolean isSuccess, int totalAds, int adPosition, int podIndex, double maxDuration) {
        if (adPlayerControl != null) {
            adPlayerControl.onVideoAdsEventResponse(isSuccess , totalAds , adPosition , podIndex , maxDuration);
        }
    }


}
