/*
 * Image file-name parts, a progress maximum, and two static dialog fields that start null and may
 * be reassigned.
 */
package com.cydara.tvbweekly.zone.constant;

import android.app.AlertDialog;
import android.app.ProgressDialog;

public class Constants {
	
	/**
	 * ImageDownloader builds a local name as "/" + prefix + the URL's last path segment, e.g.
	 * "/S_cover.jpg"; a URL with no recorded type gets L_.
	 */
	public static final String LARGE_IMAGE_PREFIX = "L_";
	public static final String SMALL_IMAGE_PREFIX = "S_";
	
	public static final String IMAGE_FILE_EXTENSION = ".jpg";
	
	public static final int PROGRESS_MAX = 100;
	
	public static ProgressDialog LOADING_DIALOG = null;
	
	public static AlertDialog QUIT_DIALOG = null;
}
