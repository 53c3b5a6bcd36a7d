/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

	interface VideoAdPlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onEnded();

		void onError();

		void onVolumeChanged(int percentage);
	}

	VideoProgressUpdate getAdProgress();

	void loadAd(String url);

	void playAd();

	void pauseAd();

	void resumeAd();

	void stopAd();

	void addCallback(VideoAdPlayerCallback callback);

	void removeCallback(VideoAdPlayerCallback callback);
}
