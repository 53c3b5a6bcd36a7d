/*
 * Public mutable fields carrying the current video's URL, playback time and a saved Bundle.
 */
package com.cydara.tvbweekly.zone.videoplayer;

import android.os.Bundle;

public class VideoInfo {
	public Bundle savedBundle;
	public int currentVideoTime;
	public String currentVideoUrl;
}
