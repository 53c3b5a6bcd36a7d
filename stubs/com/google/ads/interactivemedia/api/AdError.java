/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.api;

public class AdError {

	public enum AdErrorType {
		PLAY
	}

	public enum AdErrorCode {
		UNKNOWN_ERROR;

		public static AdErrorCode a(int code) {
			return UNKNOWN_ERROR;
		}
	}
}
