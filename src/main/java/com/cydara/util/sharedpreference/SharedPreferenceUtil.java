/*
 * Stores and reads single typed values in named private SharedPreferences files, one static call
 * per value. Each setter opens the named file, puts one key through an Editor and commits it, so a
 * later getter for the same file and key sees it. Each getter returns the caller's default when
 * the key is absent. For example, setInteger(ctx, "prefs", "count", 3) then getInteger(ctx,
 * "prefs", "count", 0) gives 3.
 */
package com.cydara.util.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	public static String CUSTOM_SHARED_PREFERENCES_NAME = null;

	/**
	 * MODE_PRIVATE limits the file to the calling app, and Android keeps one SharedPreferences
	 * instance per name in the process, so calls with the same name share state.
	 */
	private static SharedPreferences getSharePreferences(Context context,
			String fileName) {

		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/*
	 * Set Boolean
	 */
	public static void setBoolean(Context context,
			String sharedPreferencesName, String key, boolean value) {

		SharedPreferences.Editor sharedPreferencesEditor = getSharePreferences(
				context, sharedPreferencesName).edit();

		sharedPreferencesEditor.putBoolean(key, value);
		// commit() writes to disk on the calling thread before it returns, so each setter costs
		// I/O time on that thread.
		sharedPreferencesEditor.commit();

		return;
	}

	/*
	 * Get Boolean
	 */
	public static boolean getBoolean(Context context,
			String sharedPreferencesName, String key, boolean defValue)
			throws ClassCastException {

		// SharedPreferences throws the declared ClassCastException when the key holds another
		// type, e.g. getString on the "count" key stored as an int.
		return getSharePreferences(context, sharedPreferencesName).getBoolean(
				key, defValue);
	}

	public static void setFloat(Context context,
			String sharedPreferencesName, String key, float value) {

		SharedPreferences.Editor sharedPreferencesEditor = getSharePreferences(
				context, sharedPreferencesName).edit();

		sharedPreferencesEditor.putFloat(key, value);
		sharedPreferencesEditor.commit();

		return;
	}


	public static float getFloat(Context context,
			String fileName, String key, float defValue)
			throws ClassCastException {

		return getSharePreferences(context, fileName).getFloat(
				key, defValue);
	}


	public static void setInteger(Context context,
			String sharedPreferencesName, String key, int value) {

		SharedPreferences.Editor sharedPreferencesEditor = getSharePreferences(
				context, sharedPreferencesName).edit();

		sharedPreferencesEditor.putInt(key, value);
		sharedPreferencesEditor.commit();

		return;
	}

	public static int getInteger(Context context,
			String sharedPreferencesName, String key, int defValue)
			throws ClassCastException {

		return getSharePreferences(context, sharedPreferencesName).getInt(key,
				defValue);
	}


	public static void setLong(Context context,
			String sharedPreferencesName, String key, long value) {

		SharedPreferences.Editor sharedPreferencesEditor = getSharePreferences(
				context, sharedPreferencesName).edit();

		sharedPreferencesEditor.putLong(key, value);
		sharedPreferencesEditor.commit();

		return;
	}


	public static long getLong(Context context,
			String fileName, String key, long defValue)
			throws ClassCastException {

		return getSharePreferences(context, fileName).getLong(
				key, defValue);
	}


	public static void setString(Context context,
			String sharedPreferencesName, String key, String value) {

		SharedPreferences.Editor sharedPreferencesEditor = getSharePreferences(
				context, sharedPreferencesName).edit();

		// A null value acts as a removal of the key on commit, so a later getString returns
		// defValue.
		sharedPreferencesEditor.putString(key, value);
		sharedPreferencesEditor.commit();

		return;
	}


	public static String getString(Context context,
			String fileName, String key, String defValue)
			throws ClassCastException {

		return getSharePreferences(context, fileName).getString(key,
				defValue);
	}



}
