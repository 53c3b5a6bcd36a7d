/*
 * Adds content play, pause and resume to the interactive media ad player.
 */
package com.cydara.mobile.ad.video.api.player;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

public interface TVBVideoAdPlayer extends VideoAdPlayer {
	void playContent(String url);
	void pauseContent();
	void resumeContent();
}
