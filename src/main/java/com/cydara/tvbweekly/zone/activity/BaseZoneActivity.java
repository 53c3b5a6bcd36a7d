package com.cydara.tvbweekly.zone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.download.ZoneImageDownLoader;
import com.cydara.tvbweekly.zone.download.listener.OnImageDownload;
import com.cydara.util.common.Util_Controller;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.manager.IOManager;
import com.cydara.util.manager.NetworkConnectivityManager;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;

/**
* The case when app need to show dialog base on user action 
*/

public class BaseZoneActivity extends FragmentActivity implements DialogInterface.OnClickListener {

	// check backpress times
	private long mExitTime;

	private AlertDialog confirmQuitDialog = null;
	protected AlertDialog noNetworkConnectionDialog = null;
	protected AlertDialog allowUse3GDialog = null;
	protected AlertDialog newIssueIsReadyDialog = null;
	protected AlertDialog externalStorageFullDialog = null;
	protected AlertDialog downloadFailedDialog = null;

	public boolean isApplicationBroughtToBackground = false;
	
	public boolean isEnterKey = false;
	boolean isUserClose= false;
	private ProgressDialog progressDialog = null;
	
	/**
	 * One listener type serves every dialog here. It tells them apart by comparing against the
	 * stored dialog fields, so each show method stores its dialog before showing it.
	 */
	class DialogOnClickListener implements DialogInterface.OnClickListener {
		/**
		 * Only the 3G dialog passes a handler. The handler gets an empty message when the user
		 * allows 3G.
		 */
		Handler handler = null;
		
		public DialogOnClickListener() {}
		
		public DialogOnClickListener(Handler handler) {
			this.handler = handler;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// A later show call replaces the field, so clicks on an older dialog instance match no
			// branch.
			if (dialog.equals(confirmQuitDialog)) {
				if (id == AlertDialog.BUTTON_POSITIVE) {
					finish();
				} else if (id == AlertDialog.BUTTON_NEGATIVE) {
					dialog.dismiss();
				}
			} else if (dialog.equals(noNetworkConnectionDialog)) {
				if (id == AlertDialog.BUTTON_POSITIVE) {
					dialog.dismiss();
				}
			} else if (dialog.equals(allowUse3GDialog)) {
				// The "allow_use_3g" key lives in the default shared preferences and is read back
				// by isAllow3GDownload.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseZoneActivity.this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				if (id == AlertDialog.BUTTON_POSITIVE) {
					isEnterKey = true;

					editor.putBoolean("allow_use_3g", true);
					// commit writes synchronously, so the value is stored before the handler
					// message is sent.
					editor.commit();
					
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage());
					}
					
					allowUse3GDialogClick();
				} else if (id == AlertDialog.BUTTON_NEGATIVE){
					isEnterKey = false;
					
					editor.putBoolean("allow_use_3g", false);
					editor.commit();
				}
			} else if (dialog.equals(externalStorageFullDialog)) {
				if (id == AlertDialog.BUTTON_POSITIVE) {
					dialog.dismiss();
				}
			} else if (dialog.equals(downloadFailedDialog)) {
				if (id == AlertDialog.BUTTON_POSITIVE) {
					dialog.dismiss();
					
					// Reset the flag so the dialog can be shown again
					SharedPreferenceUtil.setBoolean(BaseZoneActivity.this,
							SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
							"is_download_failed_dialog_showing", false);
					
					// Clear the network drop flag
					SharedPreferenceUtil.setBoolean(BaseZoneActivity.this, 
							SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, 
							"is_network_drop_during_download", 
							false);
				}
			}
		}

	}
	
	/**
	 * Hook for subclasses. It runs after the choice is saved and the handler message is sent.
	 */
	public void allowUse3GDialogClick() {
		
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, including the back-key exit path.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * To control whether app need to user press twice 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// Press back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows the toast.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// If two press interval more than two seconds, show a Toast and record the time
				Toast.makeText(this, R.string.confrim_quit_message_ok, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				isUserClose= true;
				// The process ends before onDestroy, so the splash time is reset here.
				SharedPreferenceUtil.setLong(this, SlidingActivity.TVBZONE_SHARE_NAME, SlidingActivity.RECEND_TIME, 0);
				finish();

				// Kill the process to exit the app
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Download image from server into a sub folder
	 * 
	 * use externalStorage
	 * 
	 * @param url
	 * @param mImageView
	 * @param downTag
	 * @param succCallback
	 */
	public void downloadImg(String url, ImageView mImageView, String downTag, OnImageDownload succCallback){
		
		// For example, downTag "issue1" gives EXTERNAL_DIRECTORY + "/" + DEFAULT_STORAGE_FOLDER +
		// "/issue1". All the download and read methods build their path this way.
		String curr_path = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER + "/" + downTag;
		if(mImageView != null)
			mImageView.setTag(url);
		
		com.cydara.tvbweekly.zone.download.ZoneImageDownLoader.getInstance().imageDownload(
				url, mImageView, curr_path, succCallback);
	}
	
	/**
	 * Download image from server into a sub folder
	 *  use externalStorage
	 * 
	 * @param url
	 * @param downTag
	 * @param succCallback
	 */
	public void downloadImg(String url, String downTag, OnImageDownload succCallback){
		
		String curr_path = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER + "/" + downTag;

		com.cydara.tvbweekly.zone.download.ZoneImageDownLoader.getInstance().imageDownload(url, curr_path, succCallback);
	}
	
	/**
	 * Download image from server into a sub folder
	 * 	with the given file name
	 * 
	 * use externalStorage
	 * 
	 * @param url
	 * @param mImageView
	 * @param downTag
	 * @param fileName
	 * @param succCallback
	 */
	public void downloadImg(String url, ImageView mImageView, String downTag, 
			String fileName, OnImageDownload succCallback){
		
		String curr_path = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER + "/" + downTag;
		if(mImageView != null)
			mImageView.setTag(url);
		
		com.cydara.tvbweekly.zone.download.ZoneImageDownLoader.getInstance().imageDownload(
				url, mImageView, curr_path, fileName, succCallback);
	}
	
	/**
	 * Download image from server
	 * 	without path
	 * 
	 * @param url
	 * @param mImageView
	 * @param succCallback
	 */
	public void downloadImg(String url, ImageView mImageView, OnImageDownload succCallback){
		
		if(mImageView != null)
			mImageView.setTag(url);
		com.cydara.tvbweekly.zone.download.ZoneImageDownLoader.getInstance().imageDownload(url, mImageView, succCallback);
	}
	
	/**
	 * Download file from server without an image view
	 * 
	 * use externalStorage
	 * 
	 * @param url			url for download
	 * @param downTag		download path
	 * @param fileName
	 * @param succCallback	download handler
	 */
	
	public void downloadImg(String url, 
			String downTag, String fileName, OnImageDownload succCallback){
		
		String curr_path = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER + "/" + downTag;
		// Passing a null view saves the file without displaying it.
		com.cydara.tvbweekly.zone.download.ZoneImageDownLoader.getInstance().imageDownload(
				url, null, curr_path, fileName, succCallback);
	}
	
	
	/**
	 * get local image
	 * 	use externalStorage
	 * 
	 * @param path		download path
	 * @param fileName
	 * @param succCallback
	 */
	public void readLocalImage(String path, String fileName, OnImageDownload succCallback){
		String curr_path = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER + "/" + path;
		com.cydara.tvbweekly.zone.download.ZoneImageDownLoader.getInstance().loadLocalImage(curr_path, fileName,succCallback);
	}
	
	/**
	 * Get download of each image progress
	 * @param path
	 * @param number
	 * @return
	 */
	public int readProgress(String path, int number){
		String curr_path = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER + "/" + path;
		return com.cydara.tvbweekly.zone.download.ZoneImageDownLoader.getInstance().imageDownloadProgress(curr_path , number);
	}
	
	/**
	 * Empty hooks for subclasses to override.
	 */
	public void displayLoadingDialog(Context context) {
	}

	public void dismissLoadingDialog() {
	}

	private void showConfirmQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confrim_quit_message);
		DialogOnClickListener listener = new DialogOnClickListener();
		builder.setPositiveButton(R.string.yes, listener);
		builder.setNegativeButton(R.string.no, listener);
		confirmQuitDialog = builder.create();
		// Not cancelable, so the back key cannot close it; only the buttons can. The same holds
		// for the no-network, 3G and new-issue dialogs.
		confirmQuitDialog.setCancelable(false);
		if (!confirmQuitDialog.isShowing()) {
			confirmQuitDialog.show();
		}
	}

	public void showNoNetworkConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.warning_no_network_title);
		builder.setMessage(R.string.warning_no_network_message);
		builder.setPositiveButton(R.string.yes, new DialogOnClickListener());
		noNetworkConnectionDialog = builder.create();
		noNetworkConnectionDialog.setCancelable(false);
		if (!noNetworkConnectionDialog.isShowing()) {
			noNetworkConnectionDialog.show();
		}
	}

	public void showConfirmAllowUse3GDialog(Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.confirm_allow_download_via_3g_dialog_title);
		builder.setMessage(R.string.confirm_allow_download_via_3g_dialog_message);
		DialogOnClickListener clickListener = new DialogOnClickListener(handler);
		builder.setPositiveButton(R.string.yes, clickListener);
		builder.setNegativeButton(R.string.no, clickListener);
		allowUse3GDialog = builder.create();
		allowUse3GDialog.setCancelable(false);
		if (!allowUse3GDialog.isShowing()) {
			allowUse3GDialog.show();
		}
	}

	public void showNewIssueIsReadyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.new_issue_is_ready_message);
		builder.setPositiveButton(R.string.yes, new DialogOnClickListener());
		newIssueIsReadyDialog = builder.create();
		newIssueIsReadyDialog.setCancelable(false);
		if (!newIssueIsReadyDialog.isShowing()) {
			newIssueIsReadyDialog.show();
		}
	}

	protected void showExternalStorageFullDialog() {
		LogUtil.println("showExternalStorageFullDialog()");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_popup_disk_full);
		builder.setTitle(R.string.no_enough_space_message);
		builder.setPositiveButton(R.string.yes, new DialogOnClickListener());
		// This dialog stays cancelable, so the back key closes it without calling onClick.
		externalStorageFullDialog = builder.create();
		if (!externalStorageFullDialog.isShowing()) {
			externalStorageFullDialog.show();
		}
	}

	protected void showDownloadFailedDialog() {
		LogUtil.e(this.getClass().getName(), "showDownloadFailedDialog():");
		
		// The flag is persisted in the custom preferences, so the dialog is not shown again until
		// it is closed, by its OK button or by a cancel, which clears the flag.
		boolean isShowing = SharedPreferenceUtil.getBoolean(this, 
				SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, 
				"is_download_failed_dialog_showing", 
				false);
		if (!isShowing) {
			LogUtil.e(this.getClass().getName(), "showDownloadFailedDialog(): !isShowing");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.download_fail_message);
			builder.setPositiveButton(R.string.yes,	new DialogOnClickListener());
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					new DialogOnClickListener().onClick(dialog, AlertDialog.BUTTON_POSITIVE);
				}
			});
			downloadFailedDialog = builder.create();
			if (!downloadFailedDialog.isShowing()) {
				LogUtil.e(this.getClass().getName(), "showDownloadFailedDialog(): Show dialog");

				downloadFailedDialog.show();
				
				SharedPreferenceUtil.setBoolean(this, 
						SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, 
						"is_download_failed_dialog_showing", 
						true);
			}
		}
	}

	public NetworkConnectivityManager.Signal getNetworkConnectionSignal() {
		return NetworkConnectivityManager.getInstance().getConnectionSignal(this);
	}

	public boolean isNetworkConnected() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					// Requires both isConnected and the CONNECTED state. Any exception is treated
					// as not connected.
					if (info.isConnected() && (info.getState() == NetworkInfo.State.CONNECTED)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean isUsing3G() {
		return (NetworkConnectivityManager.getInstance().getConnectionSignal(this) == NetworkConnectivityManager.Signal.MOBILE);
	}
	
	public boolean isUsingWIFI() {
		return (NetworkConnectivityManager.getInstance().getConnectionSignal(this) == NetworkConnectivityManager.Signal.WIFI);
	}
	
	public boolean isAllow3GDownload() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false until the user answers the 3G dialog.
		return sharedPreferences.getBoolean("allow_use_3g", false);
	}

	/**
	 * The activity-level listener does nothing; the dialogs use DialogOnClickListener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	protected void onStart() {
		// Check for app update after a short delay
		Handler handler = new Handler();
		// Posted on the main thread 1 s after every onStart, so it also runs on each return from
		// the background. It is not cancelled in onStop.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Util_Controller.checkNeedUpdate(BaseZoneActivity.this);
			}
		}, 1000);
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when another activity covers this one.
		Util_Controller.saveAppStatus(this);
	}

}
