/*
 * Receives a bitmap or null, optionally with sender id.
 */
package com.cydara.tvbweekly.zone.download.listener;

import android.graphics.Bitmap;

public interface OnRecImageListener {
	void onRecImage(Bitmap bitmap);
	void onRecImage(Bitmap bitmap, byte fromId);
}
