/*
 * Downloads the pages of the latest issue of two image sections, keyed 0 and any other byte, one
 * image at a time into external storage, and shows the progress in a notification. startDownLoad
 * creates a per-key DownloadConfig, registers the service with ReceiveManager and sends a request
 * through SendManager. onRecImage saves the answer on a worker thread and calls next, which moves
 * to the next file name and calls startDownLoad again, so the chain runs until the image count on
 * disk reaches 100%. Progress goes to the caller's handler through pushMSG and to
 * notificationBarStatusChangeHandler through sendMsg. stopDownload and resumeDownload toggle a
 * per-key flag, and clearDownload drops a key's state.
 */
package com.cydara.tvbweekly.zone.download.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Window;

import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.download.listener.OnRecImageListener;
import com.cydara.tvbweekly.zone.download.manager.ReceiveManager;
import com.cydara.tvbweekly.zone.download.manager.SendManager;
import com.cydara.util.manager.IOManager;
import com.cydara.util.manager.ImageProtectedManager;
import com.cydara.util.manager.NetworkConnectivityManager;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewBackgroundDownloadService extends Service implements
		OnRecImageListener {

	private static final String LOG_TAG = "NewBackgroundDownloadService";

	private NotificationManager notificationManager;

	private NotificationCompat.Builder notificationBuilder = null;

	/**
	 * Holds one download per key. An entry lives from its first startDownLoad until a what=0
	 * message or clearDownload removes it.
	 */
	private Map<Byte, DownloadConfig> downloadConfigCacheHolder = new ConcurrentHashMap<Byte, NewBackgroundDownloadService.DownloadConfig>();

	private Binder serviceBinder = new DownLoadServiceBinder();

	/**
	 * Stays empty until onStartCommand runs initServiceHeader, so the paths built before then
	 * start from the root.
	 */
	private String commCurlDirPath = "";

	/**
	 * Progress is a percentage of images on disk, so 100 means every expected file is there.
	 */
	private static int PROGRESS_MAX = 100;

	/**
	 * State of one key's download chain. count is the last reported percentage, index is the
	 * 1-based page, downLeng is the page count and flag is false while stopped. downflag
	 * alternates between "" and "s_", so each page has two files. With index 1 the chain asks for
	 * "1.jpg", then "s_1.jpg", then "2.jpg".
	 */
	private class DownloadConfig {
		int count = 0;
		boolean flag = true;
		int index = 1;
		int downLeng;
		String dirPath = "";
		String downflag = "";
		// The file name of the image request in flight, null when none is.
		String requestedName = null;
		Handler callbackHandler = null;
		byte nfId;

		public DownloadConfig(byte nfId) {
			this.nfId = nfId;
			Log.i(LOG_TAG, "==new DownloadConfig==:" + nfId);
			// Key 0 reads the zone issue and every other key reads the celebrity issue. Both give
			// the folder and the expected page count.
			if (nfId == 0) {
				dirPath = commCurlDirPath
						+ "/preview/tvbzone/"
						+ ZoneManager.getInstance().getLatestIssueNumber(ZoneManager.MEDLE_ZONE_TAG)
						+ "/";
				downLeng = ZoneManager.getInstance().getLatestPageNumber(ZoneManager.MEDLE_ZONE_TAG);
			} else {
				dirPath = commCurlDirPath
						+ "/preview/celebrity/"
						+ ZoneManager.getInstance().getLatestIssueNumber(ZoneManager.MEDLE_CELEBRITY_TAG)
						+ "/";
				downLeng = ZoneManager.getInstance().getLatestPageNumber(ZoneManager.MEDLE_CELEBRITY_TAG);
			}
		}
	}

	public class DownLoadServiceBinder extends Binder {
		public NewBackgroundDownloadService getService() {
			return NewBackgroundDownloadService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// notificationManager and commCurlDirPath are only set here, so the service must receive a
		// start command, not just a bind, before startDownLoad builds paths or posts
		// notifications.
		initServiceHeader();

		// 第一次启动后该服务程序将不再重新启动，除非是系统“召回”服务
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 移除所有的下载监听器
		for (Byte key : downloadConfigCacheHolder.keySet()) {
			ReceiveManager.getInstance().unregisterRecImageListener(key);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	private void initServiceHeader() {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		commCurlDirPath = IOManager.EXTERNAL_DIRECTORY + "/"
				+ IOManager.DEFAULT_STORAGE_FOLDER + "/";
	}

	/**
	 * handler must be non-null. obj carries the percentage as a boxed Integer. what is 1 for
	 * progress, 0 when the chain halts (no network, or 3G not yet allowed) and 3 once 3G is
	 * approved.
	 */
	private void pushMSG(Handler handler, int what, int count) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = count;
		handler.sendMessage(msg);
	}

	/**
	 * Counts the jpg and png names, in any case, in the key's folder and divides by two files per
	 * page. For example, 7 files with downLeng 10 give 700 / 20 = 35. Extra images in the folder
	 * can push the result past 100. With no entry, or a folder that can't be listed, the result is
	 * 0.
	 */
	private int getCurlProgress(byte nfId) {

		DownloadConfig holder = downloadConfigCacheHolder.get(nfId);
		if (holder != null) {
			Log.i(LOG_TAG, "==getCurlProgress==:" + holder.dirPath);
			File sdDir = new File(holder.dirPath);
			String[] files = sdDir.list();
			int count = 0;
			if (files != null) {

				for (String f : files) {
					f = f.toLowerCase();
					if (f.endsWith("jpg") || f.endsWith("png")) {
						count++;
					}
				}
			}
			float r = 100.0F * count;
			int result = 0;
			try {
				// The division is in float, so a zero page count throws nothing. With no files,
				// 0/0 is NaN and casts to 0.
				result = (int) (r / (2 * holder.downLeng));
			} catch (NullPointerException e) {
			}
			return result;
		}
		return 0;
	}

	/**
	 * Creates a config when none exists, but without registering a listener, so the notification
	 * handler can find the entry. arg1 carries the key so the handler can look it up.
	 */
	private void sendMsg(int what, int count, byte nfId) {
		Message msg = new Message();

		DownloadConfig holder = downloadConfigCacheHolder.get(nfId);
		if (holder == null) {
			holder = new DownloadConfig(nfId);
		}
		msg.what = what;
		msg.arg1 = nfId;
		holder.count = count;
		downloadConfigCacheHolder.put(nfId, holder);
		notificationBarStatusChangeHandler.sendMessage(msg);
	}

	/**
	 * notificationBuilder is one field for all keys, and each call replaces it. Later updates for
	 * any key edit the builder created last. The bar starts indeterminate until the first what=1
	 * update.
	 */
	private void createNotification(DownloadConfig downloadConfig) {
		Log.i(LOG_TAG, "====createNotification===");
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.stat_sys_download_done);
		CharSequence appName = this.getResources()
				.getText(R.string.app_name);
		String notificationTitle = appName + "";
		String notificationContent = downloadConfig.count + "%";
		Context context = getApplicationContext();
		notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder
				.setSmallIcon(android.R.drawable.stat_sys_download);
		notificationBuilder.setLargeIcon(largeIcon);
		notificationBuilder.setContentTitle(notificationTitle);
		notificationBuilder.setContentText(notificationContent);
		notificationBuilder.setProgress(PROGRESS_MAX, 0, true);
		notificationBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
		notificationBuilder.setOngoing(false);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setTicker(notificationTitle);
	}

	/**
	 * Runs after each image is handled, and inline when a file already exists. Progress is
	 * measured before the name advances. A stopped chain (flag false) does nothing, so it halts
	 * here until resumeDownload.
	 */
	public void next(byte nfId) {
		DownloadConfig holder = downloadConfigCacheHolder.get(nfId);
		if (isNetworkConnected()) {
			Log.i(LOG_TAG, "next:" + nfId);
			int progress = getCurlProgress(nfId);
			if ((holder != null) && (holder.flag)) {
				holder.count = progress;
				if (holder.downflag.equals("")) {
					holder.downflag = "s_";
				} else {
					holder.downflag = "";
					holder.index++;
				}
				Log.i(LOG_TAG, "progress:" + progress);
				// Below 100 the chain continues. At 100, sendMsg(0, …) has the handler remove the
				// entry, unregister the listener and cancel the notification.
				if (progress < PROGRESS_MAX) {
					pushMSG(holder.callbackHandler, 1, progress);
					sendMsg(1, progress, nfId);
					startDownLoad(nfId, holder.callbackHandler);
				} else {
					pushMSG(holder.callbackHandler, 1, progress);
					sendMsg(0, 100, nfId);
				}
			}
		} else {
			Log.i(LOG_TAG, "next 没有网络连接");
			// Without a network the caller gets what=0, and the key's boolean preference is set to
			// true. The chain stops and needs a new start or resume.
			if (holder != null) {
				pushMSG(holder.callbackHandler, 0, 0);
				if (nfId == 0) {
					SharedPreferenceUtil.setBoolean(this,
							SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
							"zone_download_flag", true);
				} else if (nfId == 1) {
					SharedPreferenceUtil.setBoolean(this,
							SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
							"celebrity_download_flag",
							true);
				}
			}
		}
	}

	protected AlertDialog allowUse3GDialog = null;

	protected AlertDialog noNetworkConnectionDialog = null;

	private boolean is3GFlag = true;

	private boolean isNetworkFlag = false;

	/*
	 * 启动下载
	 */
	public void startDownLoad(byte nfId, Handler handler) {
		Log.i(LOG_TAG, "startDownLoad" + nfId);
		DownloadConfig holder = downloadConfigCacheHolder.get(nfId);
		// The first call for a key registers the listener, takes the current progress from disk
		// and shows the notification. Later calls only reuse the stored state.
		if (holder == null) {
			ReceiveManager.getInstance()
					.registerRecImageListener(nfId, this);
			
			holder = new DownloadConfig(nfId);
			createNotification(holder);
			holder.callbackHandler = handler;
			downloadConfigCacheHolder.put(holder.nfId, holder);
			holder.count = getCurlProgress(nfId);
			notificationManager.notify(nfId, notificationBuilder.build());
			pushMSG(handler, 1, holder.count);
		} else if (handler != null) {
			// A rebuilt page hands in its own handler.
			holder.callbackHandler = handler;
		}
		if (isNetworkConnected()) {
			// 判断文件是否缓存,如果没有缓存就请求下载
			if (holder.count < PROGRESS_MAX && (holder.index <= holder.downLeng)) {
				if (holder.flag) {
					// 构造本地存储文件名
					String saveFilePath = holder.dirPath + holder.downflag
							+ holder.index + ".jpg";

					boolean result = IOManager.getInstance().isFileExist(
							saveFilePath);
					Log.i(LOG_TAG, saveFilePath + ":文件是否存在" + result);

					// Cached files are skipped by calling next directly. A run of existing files
					// therefore recurses next→startDownLoad twice per page on this thread.
					if (!result) {// 不存在时下载
						// 生成下载地址
						String downloadUrl = ZoneManager.getInstance().getURL(
								holder.downflag + holder.index + ".jpg", nfId);
						Log.i(LOG_TAG, "download url:" + downloadUrl);

						// 当前为3G网络且未允许使用3G下载时，先弹出一个允许使用3G下载的对话框
						if (isUsing3G()) {
							if (!isAllow3GDownload()) {
								Log.i(LOG_TAG, "打开3G网络在下载");
								// The request is not sent in this case, so no answer will come
								// back to continue the chain.
								pushMSG(holder.callbackHandler, 0, 0);
								// The dialog is shown on the main thread; the chain continues
								// from the caller side once it is answered.
								final DownloadConfig config = holder;
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										showConfirmAllowUse3GDialog(new Use3GDialogHandler(
												Looper.getMainLooper(), config));
									}
								});

							} else {
								// Set before sending, because onRecImage saves the bitmap under
								// this name and uses it to know a request was in flight.
								holder.requestedName = holder.downflag + holder.index + ".jpg";
								SendManager
										.getInstance()
										.sendImageRequest(downloadUrl, holder.nfId);
							}
						} else {
							holder.requestedName = holder.downflag + holder.index + ".jpg";
							SendManager.getInstance().sendImageRequest(
									downloadUrl, holder.nfId);
						}
					} else {
						next(holder.nfId);
					}
				} else {
					stopDownload(nfId);
				}
			} else {
				Log.i(LOG_TAG, holder.count + "(startDownLoad)" + holder.index);
				// An issue without pages has nothing to fetch.
				if (holder.downLeng <= 0) {
					sendMsg(0, 0, nfId);
					return;
				}
				// Reaching the end below 100% means some files are missing, for instance a failed
				// image. Restarting at page 1 walks the files again, skipping the ones that exist,
				// and fetches only the gaps.
				int progress = getCurlProgress(nfId);
				if (progress < PROGRESS_MAX) {
					holder.index = 1;
					startDownLoad(nfId, handler);

				} else {
					pushMSG(holder.callbackHandler, 1, holder.count);
					sendMsg(0, 100, holder.nfId);
				}
			}
		} else {
			// 显示网络连接异常
			Log.i(LOG_TAG, "没有网络连接1");
			pushMSG(holder.callbackHandler, 0, 0);
			if (nfId == 0) {
				SharedPreferenceUtil.setBoolean(this,
						SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
						"zone_download_flag", true);
			} else if (nfId == 1) {
				SharedPreferenceUtil.setBoolean(this,
						SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
						"celebrity_download_flag", true);
			}
		}
	}

	/**
	 * Built on the thread that creates the service, so sendMsg from the worker threads in
	 * onRecImage still runs these updates on that thread.
	 */
	private Handler notificationBarStatusChangeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DownloadConfig data = downloadConfigCacheHolder.get(
					Integer.valueOf(msg.arg1).byteValue());
			// 容错处理
			if (data == null) {
				return;
			}
			switch (msg.what) {
			case 0: {
				// 下载完成后移除该项
				downloadConfigCacheHolder.remove(data.nfId);

				// 注销监听，防止内存泄露
				ReceiveManager.getInstance()
						.unregisterRecImageListener(data.nfId);

				// cancel关闭任务栏通知
				if (notificationManager != null) {
					notificationManager.cancel(data.nfId);
				}
				break;
			}
			case 1: {
				Log.i(LOG_TAG, "notificationBarStatusChangeHandler");
				if (notificationBuilder != null) {
					notificationBuilder.setContentText(data.count + "%");

					// 设置进度条
					notificationBuilder.setProgress(PROGRESS_MAX, data.count,
							false);
				}

				// On completion the builder switches to the done icon and text, is shown once and
				// then cancelled right away.
				if (data.count >= PROGRESS_MAX) {
					// 下载完成
					String appName = getResources().getString(
							R.string.app_name);
					String downloadComplete = getResources().getString(
							R.string.notification_download_completed_message);
					String msgTicker = getResources().getString(
							R.string.notification_download_completed_title);

					notificationBuilder
							.setSmallIcon(android.R.drawable.stat_sys_download_done);
					notificationBuilder.setOngoing(false);
					notificationBuilder.setAutoCancel(true);
					notificationBuilder.setContentText(downloadComplete);
					notificationBuilder.setTicker(appName + msgTicker);
				}
				// 发出通知
				if (notificationManager != null && notificationBuilder != null) {
					notificationManager.notify(data.nfId,
							notificationBuilder.build());
				}

				if (data.count >= PROGRESS_MAX) {
					notificationManager.cancel(data.nfId);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 查询下载进度
	 * 
	 * @param nfId
	 * @return 下载进度
	 */
	public int queryReplenishProgress(byte nfId) {
		return getCurlProgress(nfId);
	}

	/**
	 * Only clears flag and swaps the icon. A request already sent is still answered, but
	 * onRecImage then discards the image, and next does nothing while the flag is false.
	 */
	public void stopDownload(byte nfId) {
		DownloadConfig holder = downloadConfigCacheHolder.get(nfId);
		Log.i(LOG_TAG, nfId + ":(stopDownload)" + holder);
		Log.i(LOG_TAG, "" + downloadConfigCacheHolder.size());
		if ((holder != null) && (holder.flag)) {
			holder.flag = false;
			if (notificationBuilder != null) {
				notificationBuilder
						.setSmallIcon(android.R.drawable.stat_sys_download_done);
				if (notificationManager != null) {
					notificationManager.notify(holder.nfId,
							notificationBuilder.build());
				}
			}
		}
	}

	public void clearDownload(byte nfId) {
		DownloadConfig holder = downloadConfigCacheHolder.get(nfId);
		Log.i(LOG_TAG, nfId + ":(clearDownload)" + holder);
		Log.i(LOG_TAG, "" + downloadConfigCacheHolder.size());
		// Removes the config, its image listener and notification; a later start registers the
		// listener again.
		if (holder != null) {
			downloadConfigCacheHolder.remove(nfId);
			ReceiveManager.getInstance().unregisterRecImageListener(nfId);
			if (notificationManager != null) {
				notificationManager.cancel(nfId);
			}
		}
	}
	
	public void clearAllDownload() {
		// The map is concurrent, so each download is cleared while its key set is walked.
		for (byte nfId : downloadConfigCacheHolder.keySet()) {
			clearDownload(nfId);
		}
	}

	/**
	 * Without an entry this is a fresh start, the same as startDownLoad.
	 */
	public void resumeDownload(byte nfId, Handler handler) {
		DownloadConfig holder = downloadConfigCacheHolder.get(nfId);
		Log.i(LOG_TAG, nfId + ":(resumeDownload)" + holder);
		Log.i(LOG_TAG, "" + downloadConfigCacheHolder.size());
		if (holder != null) {
			holder.flag = true;
			if (handler != null) {
				holder.callbackHandler = handler;
			}
			Log.i(LOG_TAG, "重新开始下载");
			if (notificationBuilder != null) {
				notificationBuilder
						.setSmallIcon(android.R.drawable.stat_sys_download);
				if (notificationManager != null) {
					notificationManager.notify(nfId, notificationBuilder.build());
				}
			}
			// next() advances to the following file before requesting it. With a request in flight,
			// its answer continues the chain.
			if (holder.requestedName == null) {
				next(nfId);
			}
		} else {
			startDownLoad(nfId, handler);
		}
	}

	/**
	 * Runs on the main looper when the user accepts 3G. It only tells the caller, with what=3,
	 * leaving the caller to restart the download.
	 */
	private class Use3GDialogHandler extends Handler {

		private DownloadConfig config;

		public Use3GDialogHandler(Looper looper, DownloadConfig config) {
			super(looper);
			this.config = config;
		}

		@Override
		public void handleMessage(Message msg) {
			pushMSG(config.callbackHandler, 3, 0);
			super.handleMessage(msg);
		}
	}

	/**
	 * 图片接收的回调函数
	 */
	@Override
	public void onRecImage(final Bitmap bitmap, final byte nfId) {
		
		final DownloadConfig holder = downloadConfigCacheHolder
				.get(nfId);
		Log.i(LOG_TAG, nfId + "线程的" + bitmap + "已经下载完成正在保存" + holder);
		// The image is saved under the name it was requested for.
		final String requestedName = holder == null ? null : holder.requestedName;
		if (holder != null) {
			holder.requestedName = null;
		}
		if ((holder != null) && (holder.flag)) {
			if (null != bitmap) {
				final String dirPath = holder.dirPath;
				final String fileName = requestedName;
				final boolean result = IOManager.getInstance().isFileExist(
						dirPath, fileName);
				Log.i(LOG_TAG, nfId + "线程的的保存路径" + dirPath + fileName);
				Log.i(LOG_TAG, nfId + "线程的的保存路径是否存在：" + result);
				// If the file already exists (the reader saved it), the chain moves on.
				if (!result) {
					// 使用线程存储图片
					Log.i(
							LOG_TAG,
							nfId + "："
									+ "SaveFileToExternalStorageTask");
					
					// The save runs off the listener's thread. next runs after it even if the save
					// throws, and the missing file is then fetched again in the end-of-issue
					// rescan.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								ImageProtectedManager.getInstance()
										.protectJPEGImageToExternalStorage(
												bitmap, dirPath,
												fileName);

							} catch (Exception e) {
								e.printStackTrace();
							}
							
							next(nfId);
						}
					}).start();
				} else {
					next(nfId);
				}
			} else {
				// 容错处理
				Log.i(LOG_TAG, "文件下载失败");
				// A null bitmap still advances the chain. The gap is filled by the rescan in
				// startDownLoad.
				next(nfId);
			}
		}
	}

	/**
	 * 判断当前网络连接是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		boolean isConnected = false;
		try {
			ConnectivityManager networkManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (networkManager != null) {
				NetworkInfo info = networkManager.getActiveNetworkInfo();
				if ((info != null) && (info.isConnected())) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						isConnected = true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return isConnected;
	}

	/**
	 * 判断当前是否在使用3G网络
	 * 
	 * @return
	 */
	public boolean isUsing3G() {
		return NetworkConnectivityManager.getInstance()
				.getConnectionSignal(this) == NetworkConnectivityManager.Signal.MOBILE;
	}

	/**
	 * 判断是否允许使用3G网络下载
	 * 
	 * @return
	 */
	public boolean isAllow3GDownload() {

		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"allow_use_3g",
				false);
	}

	/**
	 * 显示提示是否使用3G网络对话框
	 * 
	 * @param use3gDialogHandler
	 */
	private void showConfirmAllowUse3GDialog(
			Use3GDialogHandler use3gDialogHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.confirm_allow_download_via_3g_dialog_title);
		builder.setMessage(R.string.confirm_allow_download_via_3g_dialog_message);
		builder.setPositiveButton(R.string.yes, new Use3GDialogClickListener(
				use3gDialogHandler));
		builder.setNegativeButton(R.string.no, new Use3GDialogClickListener(
				use3gDialogHandler));
		allowUse3GDialog = builder.create();
		allowUse3GDialog.setCancelable(false);
		Window window = allowUse3GDialog.getWindow();
		window.setType(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		if (!allowUse3GDialog.isShowing()) {
			allowUse3GDialog.show();
		}
		
	}

	/**
	 * Reacts only to the dialog currently held in allowUse3GDialog. Yes stores true and wakes the
	 * handler. No stores false and sends nothing, so the caller stays at the what=0 it already
	 * got.
	 */
	private class Use3GDialogClickListener implements DialogInterface.OnClickListener {

		private Handler handler = null;

		public Use3GDialogClickListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog.equals(allowUse3GDialog)) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(NewBackgroundDownloadService.this);
				SharedPreferences.Editor editor = prefs.edit();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage());
					}
					is3GFlag = false;
					editor.putBoolean(
							"allow_use_3g",
							true);
					editor.commit();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					is3GFlag = false;
					editor.putBoolean(
							"allow_use_3g",
							false);
					editor.commit();
				}
			}
		}
	}

	@Override
	public void onRecImage(Bitmap bitmap) {
	}
	
}
