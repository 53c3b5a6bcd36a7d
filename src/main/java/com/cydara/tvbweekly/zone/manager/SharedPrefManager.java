/*
 * Reads and writes single values in one private SharedPreferences file named by PREFERENCE_NAME.
 * Each addToPrefSimple overload opens the file, puts one typed value and commits it. The getters
 * read values back with fixed defaults. setAppStatus and getAppStatus keep the app's foreground or
 * background status under APP_STATUS.
 */
package com.cydara.tvbweekly.zone.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * @filename：SharedPrefManager.java
 * 
 * @description：统一管理SharedPref的添加和获取
 * 
 */
public class SharedPrefManager {
	
	public static final String PREFERENCE_NAME = "com.cydara.tvbweekly.zone";
	
	public static final String APP_STATUS = "app_status";
	
	public static final String PROPERTY_APP_VERSION = "appVersion";
	
	public static final String FORE_GROUND = "fore_ground";
	public static final String BACK_GROUND = "back_ground";
	
	public static void addToPrefSimple(Context cxt, String key, String value) {
		final SharedPreferences prefs = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, so a read made right after this call
		// sees the new value.
		editor.commit();
	}

	public static void addToPrefSimple(Context cxt, String key, int value) {
		final SharedPreferences prefs = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void addToPrefSimple(Context cxt, String key, boolean value) {
		final SharedPreferences prefs = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void addToPrefSimple(Context cxt, String key, long value) {
		final SharedPreferences prefs = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Reads string values only: a key stored by the int, boolean or long overloads makes getString
	 * throw ClassCastException, and a missing key gives null.
	 */
	public static Object getFromPrefSimple(Context cxt, String key) {
		return cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static String getFromPrefSimpleString(Context cxt, String key, String defValue) {
		SharedPreferences prefs = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}
	
	/**
	 * A missing key returns -1, so a stored -1 can't be told apart from an absent key.
	 */
	public static int getFromPrefSimpleInt(Context cxt, String key) {
		return cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, -1);
	}

	public static void setAppStatus(Context baseActivity, String appstatus) {
		addToPrefSimple(baseActivity, APP_STATUS, appstatus);
	}
	
	public static String getAppStatus(Context baseActivity) {
	    // Until setAppStatus has run, the status reads as FORE_GROUND.
	    return getFromPrefSimpleString(baseActivity, APP_STATUS, FORE_GROUND);
	}
}
