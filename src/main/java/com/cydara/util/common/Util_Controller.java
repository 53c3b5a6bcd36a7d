/*
 * Coordinates app-level checks: a lazily created singleton carrying an activity stack, a server
 * update check, and tracking of whether the app was last in the foreground or background.
 * checkForUpdate shows a progress dialog and fetches update JSON from the URL built by
 * getUpdateUrl. Its callback then either forces an upgrade dialog or calls the caller's
 * ContinueListener. saveAppStatus stores the current foreground state in shared preferences, and
 * checkNeedUpdate reads that stored value to decide whether to run the update check again. The
 * static isUpdateChecking flag keeps a second check from starting while one is in progress.
 */
package com.cydara.util.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cydara.tvbweekly.zone.activity.BaseZoneActivity;
import com.cydara.tvbweekly.zone.api.constant.ConfigConstants;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.parser.UpdateJSONParser;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.manager.SharedPrefManager;
import com.cydara.tvbweekly.zone.view.TvbZoneDialog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Util_Controller {

	public Stack<Activity> activityStack = null;
	public static Util_Controller controller;
	public static Video lastVideo = null;
	/**
	 * Set when a check starts and cleared in each callback outcome; in the forced-upgrade case it
	 * stays set until the dialog button is clicked.
	 */
	private static boolean isUpdateChecking = false;

	private Util_Controller() {

	}

	public static Util_Controller getInstance() {

		if (controller == null) {
			controller = new Util_Controller();
		}

		return controller;
	}

	public static synchronized void checkForUpdate(final Activity cxt,
			final ContinueListener listener) {
		// While a check is in flight the call does nothing, and its listener is never called.
		if (!isUpdateChecking) {
			isUpdateChecking = true;
			TvbZoneDialog.showProgressDialog(cxt, false);
			UpdateJSONParser.requestUpdate(getUpdateUrl(cxt),
					new UpdateJSONParser.Callback() {

						@Override
						public void callback(JSONObject updateJson) {
							// The progress dialog is dismissed only while the activity is still
							// running.
							if (cxt != null && !cxt.isFinishing())
								TvbZoneDialog.dismissProgressDialog();
							final String version_url;

							try {
								// A missing "url" or "message" makes getString throw; control
								// falls to the catch below, which continues as if no update were
								// needed.
								version_url = updateJson.getString("url");
								final String message;
								// An empty message or the literal text "null" is replaced by
								// "Update".
								if (updateJson.getString("message") != null
										&& updateJson.getString("message").length() != 0
										&& !("null").equals(updateJson
												.getString("message")))
									message = updateJson.getString("message");
								else
									message = "Update";
								// An absent need_upgrade counts as false, so the listener is
								// called and the app carries on.
								boolean need_upgrade = updateJson.optBoolean(
										"need_upgrade", false);
								// In the forced case the listener is never called. The only way on
								// is the dialog button, which opens the update URL when it is
								// non-empty and then finishes the activity.
								if (need_upgrade) {
									/** not allow to skip the updating **/
									if (!cxt.isFinishing())
										TvbZoneDialog.showPRODNeedUpdateDialog(
												cxt,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														isUpdateChecking = false;
														if (null != version_url
																&& version_url
																		.length() > 0) {
															Intent i = new Intent(
																	Intent.ACTION_VIEW);
															i.setData(Uri
																	.parse(version_url));
															cxt.startActivity(i);
														}

														cxt.finish();
													}
												}, message);
									else
										isUpdateChecking = false;
								} else {
									isUpdateChecking = false;
									if (listener != null)
										listener.onContinue();
								}
							} catch (Exception e) {
								e.printStackTrace();

								if (listener != null)
									listener.onContinue();
								isUpdateChecking = false;
							}
						}
					});
		}

	}

	public static String getUpdateUrl(Context context) {
		// Passes the version name, the SDK level, locale text such as "en_US", a fixed app name,
		// the configured environment and the platform to the URL builder.
		return URLConstants.getUpdateAPI(ZoneApplication.getVersionName(context),
				getSDK_INT(), getLanguage(context).toString(), "TvbZone",
				ConfigConstants.APP_EVN, "android");
	}

	private static int getSDK_INT() {
		return Build.VERSION.SDK_INT;
	}

	private static Locale getLanguage(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	public void exitAPP(final Context context) {

	}

	@SuppressWarnings("unused")
	private static InputStream getInputStream(String download_url) {
		// Any failure to open the connection returns null.
		InputStream input = null;
		try {
			URL url_obj = new URL(download_url);
			URLConnection con = url_obj.openConnection();
			input = new BufferedInputStream(con.getInputStream());
		} catch (Exception e) {
		}
		return input;
	}

	private static Map<String, String> getAttributes(XmlPullParser aParser)
			throws Exception {
		int acount = aParser.getAttributeCount();
		// XmlPullParser reports -1 when the current event is not a start tag, so this must be
		// called on a START_TAG.
		if (acount == -1) {
			throw new Exception("Required entity attributes missing");
		}

		Log.d("ATTRIBUTE", "Attributes for [" + aParser.getName() + "]");
		Map<String, String> attrs = new HashMap<String, String>(acount);

		for (int x = 0; x < acount; x++) {
			Log.d("ATTRIBUTE", "\t[" + aParser.getAttributeName(x) + "]=["
					+ aParser.getAttributeValue(x) + "]");
			// A repeated attribute name keeps the last value.
			attrs.put(aParser.getAttributeName(x), aParser.getAttributeValue(x));
		}
		return attrs;
	}

	public static void saveAppStatus(BaseZoneActivity baseActivity) {
		// Writes "fore_ground" or "back_ground"; checkNeedUpdate compares against the latter
		// string exactly.
		if (getAppStatus(baseActivity).isForeGround) {
			SharedPrefManager.setAppStatus(baseActivity, "fore_ground");
		} else {
			SharedPrefManager.setAppStatus(baseActivity, "back_ground");
		}
	}

	public static String checkIsRunningFromSP(BaseZoneActivity baseActivity) {
		return SharedPrefManager.getAppStatus(baseActivity);
	}

	public static AppStatus getAppStatus(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		AppStatus appStatus = new AppStatus();
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
			// The process is matched by package name, and isRunning is set even when the process
			// is not in the foreground.
			if (packageName.equals(runningAppProcessInfo.processName)) {
				appStatus.isRunning = true;
				if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == runningAppProcessInfo.importance) {
					appStatus.isForeGround = true;

					// Only IMPORTANCE_FOREGROUND counts as foreground. In that case the base
					// activity class of the most recent task is recorded and the scan stops.
					appStatus.runningActivity = am.getRunningTasks(1).get(0).baseActivity
							.getClassName();
					break;
				}
			}
		}
		return appStatus;
	}

	public static class AppStatus {
		public int runningActivityNum;
		public boolean isRunning = false;
		public boolean isForeGround = false;
		public String runningActivity;
	}

	/**
	 * Because the listener is null, nothing runs after a check that finds no forced update.
	 */
	public static void checkNeedUpdate(BaseZoneActivity baseActivity) {
		String appStatus = checkIsRunningFromSP(baseActivity);
		if ("back_ground".equals(appStatus)) // only check when the saved status is background
			Util_Controller.checkForUpdate(baseActivity, null);
	}

	public interface ContinueListener {
		public void onContinue();
	}

}
