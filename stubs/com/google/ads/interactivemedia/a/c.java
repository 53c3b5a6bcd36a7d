/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.a;

import com.google.ads.interactivemedia.api.AdsManager;
import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

/** Turns the ad player's callbacks into ad events: COMPLETE when the ad ends. */
public class c implements VideoAdPlayer.VideoAdPlayerCallback {

	private AdsManager.AdEventListener listener;

	public c(a_2 server, String adsManagerId, Object ad) {
	}

	public void a(AdsManager.AdEventListener listener) {
		this.listener = listener;
	}

	private void fire(AdsManager.AdEventType type) {
		if (listener != null) {
			listener.onAdEvent(new AdsManager.AdEvent(type));
		}
	}

	@Override
	public void onPlay() {
		fire(AdsManager.AdEventType.STARTED);
	}

	@Override
	public void onComplete() {
		fire(AdsManager.AdEventType.COMPLETE);
	}

	@Override
	public void onPause() {
		fire(AdsManager.AdEventType.PAUSED);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onClick() {
		fire(AdsManager.AdEventType.CLICK);
	}

	@Override
	public void onVolumeChanged(int percentage) {
	}

	@Override
	public void onProgress(long timeMillis, long totalTimeMillis) {
	}
}
