/*
 * Stand-in for Google Cloud Messaging (not served by any registry here): register() answers a
 * registration id for the sender, made once per install and kept in the app's files.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String install = prefs.getString("install", null);
		if (install == null) {
			install = UUID.randomUUID().toString();
			prefs.edit().putString("install", install).commit();
		}
		return senderIds[0] + ":" + install;
	}
}
