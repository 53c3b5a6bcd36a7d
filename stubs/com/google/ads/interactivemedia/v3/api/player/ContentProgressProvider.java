/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
	VideoProgressUpdate getContentProgress();
}
