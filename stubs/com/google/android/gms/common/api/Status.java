/* Stand-in for Google Tag Manager (not served by any registry here): the members the app calls. */
package com.google.android.gms.common.api;

public class Status {

	private final boolean success;

	public Status(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
