/* Stand-in for the Azure notifications library (not served by any registry here): keeps the handler class. */
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {

	static Class<? extends NotificationsHandler> handlerClass;

	public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
		handlerClass = notificationsHandlerClass;
	}
}
