/*
 * Drives the home panel for one zone issue: the cover image, the issue text, and a bottom bar
 * whose ViewFlipper swaps between a download button and a progress row. The host SlidingActivity
 * reports network and cache events through the handler registered in onCreateView. Online events
 * go through latestIssueHandler, which fetches the cover, fills in the text and rebuilds the
 * bottom bar; offline events read the cached zone from the database and the cover from local
 * storage. Downloads start or resume through startDownLoadHandler and resumeDownLoadHandler, and
 * progress comes back through downloadHandler. isBinded and the persisted "started_zone_download"
 * flag together record whether a download is running or was begun earlier.
 */
package com.cydara.tvbweekly.zone.page;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.ContentPageActivity;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Zone;
import com.cydara.tvbweekly.zone.download.listener.OnImageDownload;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.sqlite.interfaces.TableSelector;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;

import java.util.ArrayList;

public class TVBZonePage implements View.OnClickListener, BasePage {

	/**
	 * Identifies this page's download to the host's updateUi, startService, resumeDownload,
	 * stopDownload and clearDownload calls.
	 */
	public static final byte ACTIVITY_FLAG = 0;
	/**
	 * Storage prefix to which the issue number is appended, e.g. issue "123" gives
	 * "/home/tvbzone/123"; used for the cover image and for cache clearing.
	 */
	public static final String DOWNLOAD_FLAG = "/home/tvbzone/";
	/**
	 * Prefix of the preview folder whose read progress updateBottomMenu measures, and which
	 * latestIssueHandler clears per issue.
	 */
	public static final String DOWNLOAD_PREVIEW_FLAG = "/preview/tvbzone/";
	private static final String LOG_TAG = "TVBZonePage";
	private TextView issueName = null;
	private TextView issueDescription = null;
	private RelativeLayout buttonGroupLayout = null;
	private RelativeLayout issueInformationLayout = null;
	private Button quickPreviewButton = null;
	private Button downloadButton = null;
	private ViewFlipper downloadComponentsFlipper = null;
	private ProgressBar progressBar = null;
	private TextView currentProgressLabel = null;
	private Button pauseAndResumeButton = null;
	private TextView errorMessageText = null;
	private FrameLayout coverPageImageView = null;
	/**
	 * True while this page treats a download as running; the pause/resume click uses it to choose
	 * between stopping and resuming.
	 */
	private boolean isBinded = false;
	private SlidingActivity context = null;
	private int timeOut = 0;
	private View view = null;
	protected AlertDialog allowUse3GDialog = null;

	/**
	 * onCreateView runs here, so every view field and the host callback exist before any other
	 * method or handler is used.
	 */
	public TVBZonePage(SlidingActivity activity, View view) {
		context = activity;
		this.view = view;
		onCreateView();
	}

	@Override
	public void onCreateView() {
		quickPreviewButton = (Button) view
				.findViewById(R.id.home_page_quick_preview_button);
		coverPageImageView = (FrameLayout) view
				.findViewById(R.id.home_page_cover_relativelayout);
		issueName = (TextView) view.findViewById(R.id.home_page_issue_name);
		issueDescription = (TextView) view
				.findViewById(R.id.home_page_issue_description);
		/**
		 * 下载相关操作
		 */
		downloadButton = (Button) view
				.findViewById(R.id.home_page_download_button);
		downloadButton.setOnClickListener(this);
		downloadComponentsFlipper = (ViewFlipper) view
				.findViewById(R.id.home_page_download_ui_components_flipper);
		/**
		 * 更新显示进度条
		 */
		progressBar = (ProgressBar) view
				.findViewById(R.id.home_page_download_progress_bar);
		progressBar.setIndeterminate(false);
		currentProgressLabel = (TextView) view
				.findViewById(R.id.home_page_download_progress_label);
		pauseAndResumeButton = (Button) view
				.findViewById(R.id.home_page_pause_and_resume_button);
		pauseAndResumeButton.setOnClickListener(this);

		errorMessageText = (TextView) view
				.findViewById(R.id.home_page_error_message);
		buttonGroupLayout = (RelativeLayout) view
				.findViewById(R.id.home_page_bottom_button_group_relativelayout);
		issueInformationLayout = (RelativeLayout) view
				.findViewById(R.id.home_page_issue_information_table_layout);
		// Alpha 225 out of 255 leaves the issue panel background slightly translucent.
		issueInformationLayout.getBackground().setAlpha(225);
		/**
		 * 状态机的回调
		 */
		context.updateUi(ACTIVITY_FLAG, new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// 清除缓存，清完之后点阅读
				case 0:
					Log.i(LOG_TAG, "清除缓存了");
					context.clearDownload(ACTIVITY_FLAG);
					isBinded = false;
					downloadComponentsFlipper.setVisibility(View.VISIBLE);
					quickPreviewButton
							.setBackgroundResource(R.drawable.btn_preview_selector);
					quickPreviewButton.setTag(false);
					// After a cache clear the flipper must show the download button again, so it
					// steps back only if it currently shows the progress row.
					if (!downloadComponentsFlipper.getCurrentView().equals(
							downloadButton)) {
						downloadComponentsFlipper.showPrevious();
					}
					break;
				// 更新图片到上面
				case 4:
					Log.i(LOG_TAG, "从网络上获取新的内容");
					Log.i(LOG_TAG, "========initcoverUI=======");
					if (context.isNetworkConnected()) {
						showErrorMessage(View.GONE);
						latestIssueHandler.sendMessage(latestIssueHandler
								.obtainMessage());
					} else {
						notNetwork();
					}
					break;
				// 更新底部公共部分的组件
				case 3:
					Log.i(LOG_TAG, "跟新mune");
					updateBottomMenu();
					break;
				case 1:
					Log.i(LOG_TAG, "没有网络连接了");
					notNetwork();
					break;
				case 2:
					Log.i(LOG_TAG, "连接网络了");
					showErrorMessage(View.GONE);
					context.displayLoadingDialog(context);
					latestIssueHandler.sendMessage(latestIssueHandler
							.obtainMessage());
					// The flag is read and immediately reset to false, so a single setting
					// triggers at most one resume on reconnection.
					final boolean flag = SharedPreferenceUtil.getBoolean(
							context,
							SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
							"zone_download_flag", false);
					if (flag) {
						SharedPreferenceUtil
								.setBoolean(
										context,
										SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
										"zone_download_flag",
										false);
						// On 3G without download permission, the host's confirmation dialog
						// receives resumeDownLoadHandler instead of the download resuming
						// directly.
						if (context.isUsing3G() && !context.isAllow3GDownload()) {
							context.showConfirmAllowUse3GDialog(resumeDownLoadHandler);
						} else {
							if (context.isNetworkConnected()) {
								resumeDownLoadHandler
										.sendMessage(resumeDownLoadHandler
												.obtainMessage());
							}
						}
					}
					break;
				default:
					break;
				}
			}
		});
		quickPreviewButton.setOnClickListener(this);
	}

	@Override
	public void initcoverUI() {
		Log.i(LOG_TAG, "========initcoverUI=======");
		// Only the offline case is handled here; online loading arrives through host messages 2
		// and 4.
		if (!context.isNetworkConnected()) {
			notNetwork();
		}
	}

	@Override
	public void onLeave() {
	}

	/**
	 * Offline fallback: it loads the cached zone row "1" into ZoneManager and refreshes the text
	 * and bottom bar, or shows a second no-network message and hides the issue panel when no row
	 * is stored. It then reads the cover from local storage.
	 */
	private void notNetwork() {
		showErrorMessage(View.VISIBLE);
		context.selectZone("1",
				new TableSelector() {
					@Override
					public void onSelectedTable(Cursor cursor) {
						Zone zone = context.retrieveDataFromDB(cursor);
						if (zone != null) {
							ZoneManager.getInstance().setLatestZone(zone, ZoneManager.MEDLE_ZONE_TAG);
							updatelatestIssueInformationTable();
							updateBottomMenu();
							Log.i(LOG_TAG, "=======zone=====" + zone);
						} else {
							errorMessageText
									.setText(R.string.warning_no_network_message_2);
							issueInformationLayout.setVisibility(View.INVISIBLE);
						}
					}
				});
		String localIssueNumber = PreferenceManager.getDefaultSharedPreferences(
				context).getString("tvbzone_issue_number", "");
		Log.i(LOG_TAG, "没有网络读取本地数据" + localIssueNumber);
		// An empty stored number means no local cover path can be built, so only the loading
		// dialog is closed.
		if (!localIssueNumber.equals("")) {
			showErrorMessage(View.VISIBLE);
			String sdFilePath = DOWNLOAD_FLAG + localIssueNumber;
			context.readLocalImage(sdFilePath, "1.jpg",
					new ImageDownloadListener());
		} else {
			context.dismissLoadingDialog();
		}
	}

	/**
	 * GONE and INVISIBLE give the cover a 10 px top margin; VISIBLE gives context.h / 27, e.g.
	 * 1080 gives 40. Any other value still reapplies the unchanged params.
	 */
	private void showErrorMessage(int visible) {
		RelativeLayout.LayoutParams loLayoutParams = (RelativeLayout.LayoutParams) coverPageImageView
				.getLayoutParams();
		switch (visible) {
		case View.GONE:
		case View.INVISIBLE:
			errorMessageText.setVisibility(visible);
			loLayoutParams.topMargin = 10;
			break;
		case View.VISIBLE:
			errorMessageText.setVisibility(visible);
			loLayoutParams.topMargin = context.h / 27;
			break;
		default:
			break;
		}
		coverPageImageView.setLayoutParams(loLayoutParams);

	}

	/***
	 * 取得最新一期的封面
	 */
	private void requestCoverImage() {
		// Callers must ensure a latest zone exists, because zone.getIssueNumber() is dereferenced
		// below; latestIssueHandler checks this before calling.
		Zone zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
		context.displayLoadingDialog(context);
		// Uses the same file name "1.jpg" and the same DOWNLOAD_FLAG subpath as the local read in
		// notNetwork.
		final String url = ZoneManager.getInstance().getURL("1.jpg", ZoneManager.MEDLE_ZONE_TAG);
		final String memorySubPath = DOWNLOAD_FLAG + zone.getIssueNumber();
		context.downloadImg(url, memorySubPath, new ImageDownloadListener());
	}

	@Override
	public void onClick(View v) {

		// Null zone fields become empty strings, so the analytics label and ID are never null.
		Zone zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
		String issueNumber = zone == null ? null : zone.getIssueNumber();
		String issueName = zone == null ? null : zone.getIssueName();
		issueNumber = issueNumber == null ? "" : issueNumber;
		issueName = issueName == null ? "" : issueName;
		// Without a loaded zone, a preview click matches none of the branches and does nothing.
		if (v.equals(quickPreviewButton) && zone != null) {

			boolean isDownload = false;
			// The tag becomes true only when resetBottomButtonGroupComponents sees 100%; null or
			// false logs "quick", true logs "readnow", and both open ContentPageActivity.
			if (quickPreviewButton.getTag() != null) {
				isDownload = (Boolean) quickPreviewButton.getTag();
			}
			Log.i(LOG_TAG, "tag:" + isDownload);
			if (!isDownload) {
				TVBTagManager.pushTag(
						context,
						DataLayer.mapOf("event", "btnClick", "resID", "quick",
								"type", "bottom", "label", issueName, "ID",
								issueNumber));
				System.out.println("eventbtnClickresIDquicktypebottomlabel"
						+ issueName + "ID" + issueNumber);
			} else {
				TVBTagManager.pushTag(
						context,
						DataLayer.mapOf("event", "btnClick", "resID", "readnow",
								"type", "bottom", "label", issueName, "ID",
								issueNumber));
			}
			Intent intent = new Intent(context, ContentPageActivity.class);
			intent.putExtra("imgDownloadTag", "tvbzone");
			intent.putExtra("medle_tag", ZoneManager.MEDLE_ZONE_TAG);
			context.setIsBackFromInAppActivity(true);
			context.startActivity(intent);
		}
		/**
		 * 点击下载按钮
		 */
		else if (v.equals(downloadButton)) {
			TVBTagManager.pushTag(context, DataLayer.mapOf("event", "btnClick",
					"resID", "download", "type", "bottom", "label", issueName,
					"ID", issueNumber));
			// When offline, a download click is recorded for analytics but starts nothing.
			if (context.isNetworkConnected()) {
				if (context.isUsing3G() && !context.isAllow3GDownload()) {
					context.showConfirmAllowUse3GDialog(startDownLoadHandler);
				} else {
					if (context.isNetworkConnected()) {
						startDownLoadHandler.sendMessage(startDownLoadHandler
								.obtainMessage());
					}
				}
			}
		}
		/**
		 * 点击继续和暂停按钮
		 */
		else if (v.equals(pauseAndResumeButton)) {
			// A running download is stopped, and the icon switches to continue. Otherwise the
			// download resumes, with the same 3G permission check as the download button.
			if (isBinded) {
				v.setBackgroundResource(R.drawable.btn_continus_selector);
				context.stopDownload(ACTIVITY_FLAG);
				isBinded = false;
			} else {// 下载中点击继续
				Log.i(LOG_TAG, "TVBzone回复下载" + context.isNetworkConnected());
				if (context.isNetworkConnected()) {
					if (context.isUsing3G() && !context.isAllow3GDownload()) {
						context.showConfirmAllowUse3GDialog(resumeDownLoadHandler);
					} else {
						if (context.isNetworkConnected()) {
							resumeDownLoadHandler
									.sendMessage(resumeDownLoadHandler
											.obtainMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * 100 or more hides the flipper and turns preview into read-now with tag true; e.g. 99 keeps
	 * the flipper and the preview button with tag false.
	 */
	private void resetBottomButtonGroupComponents(int progress) {
		if (progress >= 100) {
			downloadComponentsFlipper.setVisibility(View.GONE);
			quickPreviewButton
					.setBackgroundResource(R.drawable.btn_readnow_selector);
			quickPreviewButton.setTag(true);
		} else {
			downloadComponentsFlipper.setVisibility(View.VISIBLE);
			quickPreviewButton
					.setBackgroundResource(R.drawable.btn_preview_selector);
			quickPreviewButton.setTag(false);
		}
	}

	/**
	 * Flips only when a download is bound and the download button is still showing, so repeated
	 * calls never step past the progress row.
	 */
	private void resetDownloadProgressComponents() {
		if (isBinded) {
			if (downloadComponentsFlipper.getCurrentView().equals(
					downloadButton)) {
				downloadComponentsFlipper.showNext();
			}
		}
	}

	private void updatelatestIssueInformationTable() {
		LogUtil.println("updatelatestIssueInformationTable()");
		// Posted through runOnUiThread, so the TextViews are updated on the UI thread whichever
		// thread calls this, such as the database callback in notNetwork.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Zone zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
				if (zone != null) {
					String issueNameString = zone.getIssueName();
					if (!(issueNameString == null || "".equals(issueNameString))) {
						issueName.setText(issueNameString);
					} else {
						issueName.setText("");
					}
					// Lines are joined with newlines and no trailing one: ["a","b"] gives "a\nb".
					// A null list clears the text, and a null zone leaves both fields unchanged.
					ArrayList<String> issueDescriptionList = zone
							.getDescription();
					String issue = "";
					if (issueDescriptionList != null) {
						for (int i = 0; i < issueDescriptionList.size(); i++) {
							String description = issueDescriptionList.get(i);
							issue += description
									+ (i < issueDescriptionList.size() - 1 ? "\n"
											: "");
						}
						issueDescription.setText(issue);
					} else {
						issueDescription.setText("");
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the bar from stored read progress, passing twice the latest page number, e.g. page
	 * 10 gives 20. At 100 or more it shows read-now. From 1 to 99 it shows the progress row with
	 * the continue icon only if a download was started earlier. At 0 or less it returns to the
	 * download button.
	 */
	private void updateBottomMenu() {
		Zone zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
		if (zone != null) {
			String folderName = ZoneManager.getInstance()
					.getLatestIssueNumber(ZoneManager.MEDLE_ZONE_TAG);
			int pageNo = ZoneManager.getInstance().getLatestPageNumber(ZoneManager.MEDLE_ZONE_TAG);
			pageNo = pageNo * 2;
			final String readProgressFolderName = DOWNLOAD_PREVIEW_FLAG + folderName;
			int progress = context.readProgress(readProgressFolderName, pageNo);
			Log.i(LOG_TAG, "==progress==:" + progress);
			if (progress >= 100) {
				resetBottomButtonGroupComponents(progress);
			} else if (progress > 0) {
				boolean isStartDownload = SharedPreferenceUtil.getBoolean(
						context,
						SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
						"started_zone_download", false);
				Log.i(LOG_TAG, "==isDownload==:" + isStartDownload);
				if (isStartDownload) {
					pauseAndResumeButton
							.setBackgroundResource(R.drawable.btn_continus_selector);
					if (downloadComponentsFlipper.getCurrentView().equals(
							downloadButton)) {
						downloadComponentsFlipper.showNext();
					}
					currentProgressLabel.setText(progress + "%");
					progressBar.setProgress(progress);
				}
			} else {
				if (!downloadComponentsFlipper.getCurrentView().equals(
						downloadButton)) {
					downloadComponentsFlipper.showPrevious();
				}
				resetBottomButtonGroupComponents(progress);
			}
			// Reached whenever a zone exists, undoing the INVISIBLE that notNetwork sets when no
			// cached zone was found.
			issueInformationLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Receives the cover from downloadImg or readLocalImage. A null bitmap falls back to the
	 * generic drawable, and the loading dialog closes either way; the boolean overload does
	 * nothing.
	 */
	class ImageDownloadListener implements OnImageDownload {

		@Override
		public void onDownloadSucc(boolean succ, boolean isDown) {

		}

		@Override
		public void onDownloadSucc(Bitmap bitmap) {
			Log.i(LOG_TAG, "封面图片：" + bitmap);
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				coverPageImageView.setBackgroundDrawable(drawable);
			} else {
				coverPageImageView.setBackgroundResource(R.drawable.generic);
			}
			context.dismissLoadingDialog();
		}

	}

	/**
	 * With a zone loaded and isNetworkResumedRequest set, it refreshes the cover, text and bar,
	 * then clears cached data for this issue under both prefixes. With the flag unset it asks the
	 * host for the latest issue instead. A null zone with the flag set does nothing.
	 */
	private Handler latestIssueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(LOG_TAG, "=========TVBZonePage latestIssueHandler========:"
					+ timeOut);
			Zone zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
			if (zone != null && context.isNetworkResumedRequest) {
				requestCoverImage();
				updatelatestIssueInformationTable();
				updateBottomMenu();
				context.clearCachedData(DOWNLOAD_FLAG,
						zone.getIssueNumber());
				context.clearCachedData(DOWNLOAD_PREVIEW_FLAG,
						zone.getIssueNumber());
			} else if (!context.isNetworkResumedRequest) {
				context.requestLatestIssueFromServer();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Code 1 carries a percent in msg.obj, which parseInt throws on if it is not numeric. At 100
	 * or more the started flag clears and read-now appears; below 100 the progress row shows with
	 * a pause icon and "NN%". Code 0 marks the download stopped, and code 3 resumes it and
	 * notifies the host of the dialog click.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int progress = Integer.parseInt(msg.obj.toString());
				if (progress >= 100) {
					if (msg.what == 1) {
						SharedPreferenceUtil.setBoolean(
								context,
								SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
								"started_zone_download", false);
						resetBottomButtonGroupComponents(Integer
								.parseInt(msg.obj.toString()));
					}
				} else {
					if (downloadComponentsFlipper.getCurrentView().equals(
							downloadButton)) {
						downloadComponentsFlipper.showNext();
					}
					pauseAndResumeButton
							.setBackgroundResource(R.drawable.btn_pause_selector);
					currentProgressLabel.setText(msg.obj + "%");
					progressBar.setProgress(progress);
				}
				break;
			case 0:
				isBinded = false;
				pauseAndResumeButton
						.setBackgroundResource(R.drawable.btn_continus_selector);
				break;
			case 3:
				resumeDownLoadHandler.sendMessage(resumeDownLoadHandler
						.obtainMessage());
				context.allowUse3GDialogClick();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The started flag is saved before resuming so a later updateBottomMenu() still shows partial
	 * progress. isBinded true means the pause button will stop this download.
	 */
	private Handler resumeDownLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferenceUtil.setBoolean(context,
					SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
					"started_zone_download", true);
			pauseAndResumeButton
					.setBackgroundResource(R.drawable.btn_pause_selector);
			context.resumeDownload(ACTIVITY_FLAG, downloadHandler);
			isBinded = true;
		}
	};

	/**
	 * Start reads the issue number of the latest zone in slot 0, if one is loaded. isBinded is set
	 * before resetDownloadProgressComponents(), because that method only flips to the progress
	 * view while isBinded is true.
	 */
	private Handler startDownLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String urlMemorySubPath = "";
			Zone zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
			SharedPreferenceUtil.setBoolean(context,
					SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
					"started_zone_download", true);
			if (zone != null && zone.getIssueNumber() != null) {
				urlMemorySubPath = zone.getIssueNumber();
			}
			pauseAndResumeButton
					.setBackgroundResource(R.drawable.btn_pause_selector);
			// Placeholder text until the first progress message from downloadHandler overwrites
			// the label.
			currentProgressLabel.setText("请稍后...");
			context.startService(ACTIVITY_FLAG, downloadHandler);
			isBinded = true;
			resetDownloadProgressComponents();
		}
	};
}
