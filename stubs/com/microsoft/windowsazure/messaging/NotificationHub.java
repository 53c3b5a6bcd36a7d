/*
 * Stand-in for the Azure notification hub client (not served by any registry here): checks the
 * connection string and records the handle that register() is given.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {

	private final String hubPath;
	private String registeredHandle;

	public NotificationHub(String hubPath, String connectionString, Context context) {
		if (connectionString == null || !connectionString.startsWith("Endpoint=sb://")
				|| !connectionString.contains(";SharedAccessKeyName=")
				|| !connectionString.contains(";SharedAccessKey=")) {
			throw new IllegalArgumentException("Invalid connection string");
		}
		this.hubPath = hubPath;
	}

	public String register(String pnsHandle, String... tags) throws Exception {
		if (pnsHandle == null || pnsHandle.length() == 0) {
			throw new IllegalArgumentException("pnsHandle");
		}
		registeredHandle = pnsHandle;
		return hubPath + "/" + pnsHandle;
	}
}
