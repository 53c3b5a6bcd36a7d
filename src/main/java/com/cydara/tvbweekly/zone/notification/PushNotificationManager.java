/*
 * Registers the device for push messages. initPushConfig stores the sender id, hub connection
 * string and hub name in static fields, then sets TVBZoneNotificationHandler to receive incoming
 * messages. It fetches a GCM registration id on a background thread, saves it in shared
 * preferences and registers it with the Azure notification hub. getPushToken reads the saved id
 * back.
 */
package com.cydara.tvbweekly.zone.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;

public class PushNotificationManager {

    public static final String TAG = TVBZoneNotificationHandler.class.getName();

    /**
     * Set only by initPushConfig; registration reads them, so it must run after that call.
     */
    private static String SENDER_ID = null;
    private static String CONNECTION_STRING = null;
    private static String HUB_NAME = null;

    public static void initPushConfig(Context context, String senderId,
                                      String connectionString, String hubName){
        SENDER_ID = senderId;
        CONNECTION_STRING = connectionString;
        HUB_NAME = hubName;
        registerNotificationHubs(context);
    }

    private static void registerNotificationHubs(final Context context) {
        try{
            NotificationsManager.handleNotifications(context, SENDER_ID, TVBZoneNotificationHandler.class);
            final NotificationHub hub = new NotificationHub(HUB_NAME,CONNECTION_STRING, context);

            // gcm.register and hub.register are blocking network calls, so they run off the main
            // thread.
            new AsyncTask<Context, Void, Void>() {
                @Override
                protected Void doInBackground(Context... params) {
                    try {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(params[0]);
                        String regid = gcm.register(SENDER_ID);
                        // The token is saved before hub registration, so it is kept even if that
                        // step throws; any failure is only printed.
                        PushNotificationManager.setPushToken(context, regid);
                        hub.register(regid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute(new Context[]{context, null, null});

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void setPushToken(Context context, String pushToken) {
        SharedPreferenceUtil.setString(context, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
        		"push_token", pushToken);
    }

    /**
     * Returns the default when no token has been stored yet, for example before registration
     * finishes or after it failed.
     */
    public static String getPushToken(Context context){
    	return SharedPreferenceUtil.getString(context, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
        		"push_token", "");
    }

}
