/*
 * Turns each incoming push message into a system notification that opens SlidingActivity at the
 * page named in the message. Nothing is shown if the user has turned push notifications off in the
 * default shared preferences. The text comes from the msg extra, and the target page comes from
 * the PageID field of the JSON args extra.
 */
package com.cydara.tvbweekly.zone.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;

import org.json.JSONObject;

public class TVBZoneNotificationHandler extends NotificationsHandler {
	public static final String TAG = TVBZoneNotificationHandler.class.getName();

	public static final String ARGS_TAG = "args";
	public static final String PAGE_ID_TAG = "pageId";
	public static final String MSG_TAG = "msg";
	public static final String TARGET_PAGE = "target_page";
	/**
	 * Static counter, so it starts again at 1 whenever the process restarts.
	 */
	public static int notificationId = 1;
	@Override
	public void onReceive(Context context, Bundle bundle) {
		if(bundle!=null){
			try{
				// Any error, such as an args extra that is not valid JSON, is caught and printed,
				// and that message then shows nothing.
				displayNotification(context, bundle);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void displayNotification(Context context, Bundle bundle) throws Exception{
		// Checked for each message, so turning the setting off takes effect from the next message
		// without re-registering.
		if(isEnablePushNotification(context)){
			String msg = bundle.getString("msg");
			String args = bundle.getString("args");
			// optString gives "0" when PageID is absent.
			String pageId = new JSONObject(args).optString("PageID","0");
			
			NotificationManager mNotificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_notification)
							.setContentTitle(context.getString(R.string.app_name))
							.setStyle(new NotificationCompat.BigTextStyle()
											.bigText(msg))
							.setVibrate(new long[] { 1000, 200, 200 }).setContentText(msg)
							.setAutoCancel(true);

			Intent i = new Intent(context, SlidingActivity.class);

			// NEW_TASK is needed to start an activity from this non-activity context, and the
			// launcher category makes the intent behave like a launch from the home screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.addCategory(Intent.CATEGORY_LAUNCHER);

			i.putExtra(TARGET_PAGE, pageId);

			// A distinct request code per message keeps each PendingIntent separate, so
			// FLAG_UPDATE_CURRENT does not overwrite an older notification's target page.
			int nid = notificationId++;
			PendingIntent contentIntent = PendingIntent.getActivity(context, nid, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			// Ids cycle through 0 to 9, so at most ten stay shown: nid 11 gives id 1 and replaces
			// the notification posted with nid 1.
			mNotificationManager.notify(nid%10, mBuilder.build());

		}
	}

	public static void setEnablePushNotification(Context context, boolean value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("enable_push_notification", value);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}

	public static boolean isEnablePushNotification(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so notifications show until the user turns them off.
		return sp.getBoolean("enable_push_notification", true);
	}
}
