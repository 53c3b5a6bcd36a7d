/*
 * Static Android helpers with no shared state. They start activities, the browser and an email
 * chooser, and check whether the app's process or task is in the background. They also convert
 * dips to pixels, show and dismiss a progress dialog, and read a stream into a trimmed string.
 * Others build AdMob sizes and requests while logging each request to the tag manager, detach
 * drawables from a view tree, convert between bytes and hex text, and read the current time.
 * ZoneWebView uses displayProgressDialog and dismissProgressDialog for its loading spinner.
 */
package com.cydara.util.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtil {

    // 4096 * 100 chars
    public static final int BUFFER_SIZE = 409600;

    /**
     * use Intent to open new Activity
     *
     * @param activity  current Activity
     * @param className the Activity you want to open
     */
    public static void switchActivity(Activity activity, Class<?> className) {

        Intent intent = new Intent(activity, className);
        activity.startActivity(intent);
    }

    /**
     * The flag is OR-ed into the intent's flags, for example Intent.FLAG_ACTIVITY_CLEAR_TOP,
     * before the activity starts.
     */
    public static void switchActivity(Activity activity, Class<?> className, int flag) {

        Intent intent = new Intent(activity, className);
        intent.addFlags(flag);
        activity.startActivity(intent);
    }

    /**
     * open url with external browser
     *
     * @param activity current Activity
     */
    public static void startBrowser(Activity activity, String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // With NO_HISTORY the opened activity is not kept on the back stack once the user leaves
        // it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.setData(Uri.parse(uri));
        activity.startActivity(i);
    }

    /**
     * open email with external email application
     *
     * @param activity current Activity
     */
    public static void sendEmail(Activity activity, String emailaddress) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{emailaddress});

            // The chooser lets the user pick among apps that handle message/rfc822; when none can
            // be started, the exception is swallowed and nothing happens.
            activity.startActivity(Intent.createChooser(emailIntent, null));
        } catch (ActivityNotFoundException e) {
            // no email application available
        }
    }

    /**
     * check app is back ground
     **/
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is read. The app counts as backgrounded when that task's top
        // activity belongs to another package, and an empty list yields false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }


    public static boolean isBackground(Context context) {
        boolean isBackground = false;
        try {

            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    // Only the process named after the package is judged. BACKGROUND or SERVICE
                    // importance gives true and any other importance gives false; a missing
                    // process or any exception also gives false.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND ||
                            processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                        isBackground = true;
                    }
                    return isBackground;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBackground;
    }

    /**
     * ConvertDipsToPx
     */
    public static int ConvertDipsToPx(Context context, float dips) {
        // The cast truncates: 3 dips at a density of 1.33 give 3.99, which is returned as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dips, context.getResources().getDisplayMetrics());
    }

    public static ProgressDialog displayProgressDialog(Context mContext, String message) {
        // The dialog has no title and is indeterminate and cancelable, so the user can dismiss it
        // with back.
        return ProgressDialog.show(mContext, null, message, true, true);
    }

    /**
     * Returns null whether or not a dialog was passed, so callers assign the result to clear their
     * own reference.
     */
    public static ProgressDialog dismissProgressDialog(ProgressDialog dialog) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        return dialog;
    }

    public static String trimXML(InputStream inputStream) {
        Writer writer = null;
        try {


            writer = new StringWriter();
            // The whole stream is copied into memory, decoded as UTF-8, in chunks of BUFFER_SIZE
            // chars.
            char[] buffer = new char[BUFFER_SIZE];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int n;

                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (UnsupportedEncodingException e) {
                // After this catch the method carries on and returns whatever the writer holds,
                // which is empty.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure returns null, but the finally block still closes the stream
                // first.
                return null;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // Leading and trailing whitespace, such as blank lines around an XML document, is
            // removed.
            String ss = writer.toString().trim();

            try {
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writer = null;
            return ss;
        } catch (NullPointerException e) {
        }
        // A null stream throws inside the reader setup and again in close; that second exception
        // lands in the outer catch, which yields null.
        return null;
    }


    /**
     * Utility method for get tablet / other device size (320x100 or 320x50)
     *
     * @param dtype device type ("tablet" or other)
     */
    public static AdSize getAdSize(String dtype) {
        AdSize customAdSize;
        // Matching ignores case, so "Tablet" gets the 320x100 banner. Any other value, including
        // an empty string, gets 320x50, and a null argument throws.
        if (dtype.equalsIgnoreCase("tablet"))
            customAdSize = new AdSize(320, 100);
        else
            customAdSize = new AdSize(320, 50);
        return customAdSize;
    }

    /**
     * Utility method for getting specified size AdSize
     */
    public static AdSize getAdSize(int width, int height) {
        AdSize customAdSize = new AdSize(width, height);
        return customAdSize;
    }

    /**
     * Utility method for get ad request with adtype & dtype
     *
     * @param adtype    ad type
     * @param tagAdUnit ad unit
     * @param adSize    ad size
     */
    public static PublisherAdRequest getAdRequest(String adtype, Context context,
                                                  String tagAdUnit, String adSize) {
        // The adtype and device type reach AdMob as network extras attached to the request.
        Bundle bundle = new Bundle();
        bundle.putString("adtype", adtype);
        bundle.putString("dtype", Util.getDeviceType(""));
        // Each request also pushes an apiRequest event carrying the same fields to the tag
        // manager, and prints those fields to standard output.
        TVBTagManager.pushTag(context,
                DataLayer.mapOf(
                        "event",
                        "apiRequest",
                        "resID",
                        "adAdMob",
                        "type",
                        "display",
                        "label",
                        adtype,
                        "adUnit",
                        tagAdUnit,
                        "adSize",
                        adSize,
                        "adType",
                        adtype,
                        "dType",
                        Util.getDeviceType("")));

        System.out.println("event=apiRequest,resId=adAdMob,type=display,label=" + adtype + ",adUnit=" + tagAdUnit + ",adSize=" + adSize + ",adType=" + adtype + ",dType="
                + Util.getDeviceType(""));

        return new PublisherAdRequest.Builder().addNetworkExtras(
                new AdMobExtras(bundle)).build();

    }

    public static void unbindDrawables(View view) {
        // Clearing the callback stops the background drawable from holding a reference back to the
        // view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are visited before removeAllViews runs; removing them first would make
            // getChildCount zero and skip the recursion.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(null);
        }

    }


    public static String bytesArrayToHexString(byte[] messageDigest) {

        // convert to string
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            // Adding 256 to the unsigned byte forces three hex digits, so dropping the first
            // leaves a zero-padded pair: 0x0A gives 266, which is "10a", then "0a". Output is
            // lowercase.
            hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 256, 16).substring(1));
        }

        return hexString.toString();

    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters becomes one byte, for example "1f" gives (1 << 4) + 15 = 31.
            // An odd length makes charAt(i + 1) throw.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String getByteBufferByteString(ByteBuffer bb) {

        String signature = "";

        // The whole backing array is read regardless of the buffer's position and limit, and a
        // buffer without an accessible array throws.
        int resultMsgSize = bb.array().length;

        for (int i = 0; i < resultMsgSize; i++) {
            // %02X prints a byte as two uppercase digits and treats negative values as unsigned,
            // so -1 becomes "FF".
            signature = signature + String.format("%02X", bb.array()[i]);
        }

        return signature;
    }

    public static long getDeviceCurrentTimestamp() {

        // Returns milliseconds since the epoch for the current moment; the Calendar, Date and
        // Timestamp steps all carry the same value.
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        Timestamp currentTimestamp = new Timestamp(now.getTime());
        return currentTimestamp.getTime();
    }
}
