/*
 * Stand-in for the Azure notifications library's receiver (not served by any registry here): hands
 * a received push's extras to the handler registered with NotificationsManager.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NotificationsManager.handlerClass == null) {
			return;
		}
		try {
			NotificationsManager.handlerClass.newInstance().onReceive(context, intent.getExtras());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
