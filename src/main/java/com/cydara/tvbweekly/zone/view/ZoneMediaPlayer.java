/*
 * Logs every start and pause call under the ZoneMediaPlayer tag before passing it on to
 * MediaPlayer, leaving playback behaviour otherwise unchanged.
 */
package com.cydara.tvbweekly.zone.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

public class ZoneMediaPlayer extends MediaPlayer {

	private final static String LOG_TAG = "ZoneMediaPlayer";
	private Handler startHandler = null;
	private Handler pauseHandler = null;
	
	/**
	 * 记录日志后调用super方法
	 */
	@Override
	public void start() throws IllegalStateException {
		Log.i(LOG_TAG, "MediaPlayer----start");
		super.start();
	}

	/**
	 * 记录日志后调用super方法
	 */
	@Override
	public void pause() throws IllegalStateException {
		Log.i(LOG_TAG, "MediaPlayer----pause");
		super.pause();
	}
}
