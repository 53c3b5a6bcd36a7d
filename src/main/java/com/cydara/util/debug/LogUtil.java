/*
 * Each method logs at the matching android.util.Log level; isDebugMode is a public static flag
 * that starts off and that any caller can change at run time.
 */
package com.cydara.util.debug;

import android.util.Log;

/**
 * Logs through android.util.Log only while isDebugMode is on.
 */
public class LogUtil {

	public static boolean isDebugMode = false;

	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it reaches Log.
		if (isDebugMode) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebugMode) Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isDebugMode) Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isDebugMode) Log.w(tag, String.valueOf(msg), tr);
	}

	public static void println(String msg) {
		if (isDebugMode) Log.i("LogUtil", String.valueOf(msg));
	}
}
