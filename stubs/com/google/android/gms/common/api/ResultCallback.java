/* Stand-in for Google Tag Manager (not served by any registry here): the members the app calls. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
