/* Stand-in for Google Tag Manager (not served by any registry here): the members the app calls. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R> {
	void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit);
}
