/*
 * Callback with two result forms: success flags, or the bitmap.
 */
package com.cydara.tvbweekly.zone.download.listener;

import android.graphics.Bitmap;

public interface OnImageDownload {
	public void onDownloadSucc(boolean succ, boolean front);
	public void onDownloadSucc(Bitmap bitmap);
}
