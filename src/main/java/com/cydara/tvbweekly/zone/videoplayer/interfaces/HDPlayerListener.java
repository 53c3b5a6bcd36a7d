/*
 * Callbacks for ad and video lifecycle events: start, prepare, pause, resume, completion, errors,
 * loading, timeouts, mid-roll points and forbidden responses, plus surface creation, overlay
 * toggling and quitting. goMidRoll is the only callback that returns a value, a boolean for the
 * given seek time.
 */
package com.cydara.tvbweekly.zone.videoplayer.interfaces;

public interface HDPlayerListener {
	void onAdStart();

	void onAdError(boolean showMsg);

	void onAdComplete(boolean showMsg);

	void onVideoComplete();

	boolean goMidRoll(int seekTime);

	void surfaceCreated();

	void toggleOverlay(boolean on_off);

	void onVideoError(int what, int extra);
	
	void onVideoPrepared();
	
	void onAdPrepared();

	void onVideoStart();
	
	void onVideoPause();

	void onVideoResume();
	
	void quitPlayer();
	
	void onLoadingStart();
	
	void onLoadingEnd();

	void onMidRollReach(int seekTime);

	void onForbidden();

	void onBufferingTimeout();

	void onVideoTimeout();
}
