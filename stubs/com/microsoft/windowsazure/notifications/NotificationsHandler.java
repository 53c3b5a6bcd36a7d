/* Stand-in for the Azure notifications library (not served by any registry here). */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

	public NotificationsHandler() {
	}

	public void onReceive(Context context, Bundle bundle) {
	}
}
