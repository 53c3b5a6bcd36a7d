/* Stand-in for the IMA v3 SDK (not served by any registry here): the members the app calls. */
package com.google.ads.interactivemedia.v3.api;

public class AdError {

	private final String message;

	AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
