/* Stand-in for Google Play services ads (not served by any registry here): the members the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {

	public AdListener() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
