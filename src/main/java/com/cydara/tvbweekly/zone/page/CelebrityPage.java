/*
 * Runs one section's home page. It binds the cover, the issue information and the download
 * controls from a view it is given, then reacts to messages from the hosting SlidingActivity. The
 * constructor calls onCreateView, which looks up the widgets and hands a Handler to
 * slidingActivity.updateUi under ACTIVITY_FLAG. Messages 0 to 4 on that Handler clear downloads,
 * fall back to offline data, refresh after reconnecting, or update the bottom bar. The latest
 * issue is read from the ZoneManager singleton, keyed by ACTIVITY_FLAG, and several methods do
 * nothing while it is null. Downloads start through startDownLoadHandler or resumeDownloadHandler,
 * which set the "started_celebrity_download" preference and isBinded, while downloadHandler
 * receives progress and moves the ViewFlipper between the download button and the progress view.
 */
package com.cydara.tvbweekly.zone.page;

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

/**
 * Acts as the single click listener for the preview, download and pause/resume buttons, and tells
 * them apart by reference in onClick.
 */
public class CelebrityPage implements View.OnClickListener, BasePage {
	// 用于判断活动的位置
	public static final byte ACTIVITY_FLAG = 1;
	// 封面图片存放在这个目录
	private static final String DOWNLOAD_FLAG = "/home/celebrity/";
	// 放置下载下来的PDF文件，此目录下包括预览图
	public static final String DOWNLOAD_PREVIEW_FLAG = "/preview/celebrity/";
	// 此TAG主要用于日志记录
	private static final String LOG_TAG = CelebrityPage.class.getSimpleName();
	// 定义TextView为期刊期次名称
	private TextView issueName = null;
	// 定义TextView为期刊期次描述信息
	private TextView issueDescription = null;
	// 定义为期刊期次预览按钮
	private Button quickPreviewButton = null;
	// 定义为期刊期次“下载”按钮
	private Button downloadButton = null;
	// 定义为期刊期次"下载"、“下载进度”、“暂时/继续”按钮
	private ViewFlipper downloadComponentsFlipper = null;
	// 定义为期刊期次下载进度条
	private ProgressBar progressBar = null;
	// 定义TextView为期刊期次当前的下载进度
	private TextView currentProgressLabel = null;
	// 定义为期刊期次“暂时/继续”下载按钮
	private Button pauseAndResumeButton = null;
	// 定义为期刊期次必要的错误提示信息
	private TextView errorMessageText = null;
	// 定义为期刊期次首页封面的UI组件。
	private FrameLayout coverPageImageView = null;
	// 定义为期刊期次信息栏的布局
	private RelativeLayout issueInformationLayout = null;
	// 定义为底部按钮的布局
	private RelativeLayout buttonGroupLayout = null;
	// 定义活动的接口
	private SlidingActivity slidingActivity;
	// 下载的服务是否已绑定。
	private boolean isBinded = false;
	// 超时重新获取最新的一页的时间
	private int timeOut = 0;

	/**
	 * Root view passed to the constructor. Every findViewById in onCreateView searches it, so it
	 * must contain all the celebrity_page_* ids, or the later calls on the looked-up widgets throw
	 * NullPointerException.
	 */
	private View view;

	// 保存活动和视图并初始化界面
	public CelebrityPage(SlidingActivity slidingActivity, View view) {
		this.slidingActivity = slidingActivity;
		this.view = view;
		// Runs last because onCreateView reads both view and slidingActivity; calling it before
		// the assignments would dereference null.
		onCreateView();
	}

	/**
	 * Finds every widget, wires the three buttons to this listener and gives the message Handler
	 * to the activity. All later methods assume these lookups succeeded.
	 */
	@Override
	public void onCreateView() {
		LogUtil.d(LOG_TAG, "========onCreateView=======");
		// 预览功能的Button
		quickPreviewButton = (Button) view
				.findViewById(R.id.celebrity_page_quick_preview_button);
		coverPageImageView = (FrameLayout) view  
				.findViewById(R.id.celebrity_page_cover_relativelayout);
		issueName = (TextView) view.findViewById(R.id.celebrity_page_issue_name);
		issueDescription = (TextView) view  
				.findViewById(R.id.celebrity_page_issue_description);
		downloadButton = (Button) view.findViewById(R.id.celebrity_page_download_button);
		downloadButton.setOnClickListener(CelebrityPage.this);
		downloadComponentsFlipper = (ViewFlipper) view  
				.findViewById(R.id.celebrity_page_download_ui_components_flipper);
		progressBar = (ProgressBar) view  
				.findViewById(R.id.celebrity_page_download_progress_bar);
		// Determinate mode makes the 0–100 values from setProgress show as a filled bar.
		progressBar.setIndeterminate(false);
		currentProgressLabel = (TextView) view  
				.findViewById(R.id.celebrity_page_download_progress_label);
		errorMessageText = (TextView) view.findViewById(R.id.celebrity_page_error_message);
		pauseAndResumeButton = (Button) view  
				.findViewById(R.id.celebrity_page_pause_and_resume_button);
		pauseAndResumeButton.setOnClickListener(CelebrityPage.this);
		buttonGroupLayout = (RelativeLayout) view  
				.findViewById(R.id.celebrity_page_bottom_button_group_relativelayout);
		issueInformationLayout = (RelativeLayout) view  
				.findViewById(R.id.celebrity_page_issue_information_table_layout);
		// An alpha of 225 out of 255 keeps the information panel's background about 88% opaque.
		issueInformationLayout.getBackground().setAlpha(225);
		quickPreviewButton.setOnClickListener(CelebrityPage.this);

		// 注册网络监听的入口
		slidingActivity.updateUi(ACTIVITY_FLAG, new Handler() {
			// Message codes: 0 resets the controls after the cache is cleared, 1 switches to
			// offline data, 2 reloads after reconnecting, 3 refreshes the bottom bar, and 4
			// reloads only when connected. Any other code is ignored.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					LogUtil.d(LOG_TAG, "清除缓存了");
					slidingActivity.clearDownload(ACTIVITY_FLAG);
					isBinded = false;
					downloadComponentsFlipper.setVisibility(View.VISIBLE);
					quickPreviewButton.setBackgroundResource(R.drawable.btn_preview_selector);
					// A tag of false marks preview mode; onClick reads it to choose which
					// analytics event to push.
					quickPreviewButton.setTag(false);
					// 进度条的视图滚动机制
					if (!downloadComponentsFlipper.getCurrentView().equals(
							downloadButton)) {
						// Steps back one child so the download button shows again. This relies on
						// the progress view sitting right after the button inside the flipper.
						downloadComponentsFlipper.showPrevious();
					}
					break;
				case 1:
					LogUtil.d(LOG_TAG, "没有网络连接了");
					notNetwork();
					break;
				case 2:
					LogUtil.d(LOG_TAG, "连接网络了");
					showErrorMessage(View.GONE);
					slidingActivity.displayLoadingDialog(slidingActivity);
					latestIssueHandler.sendMessage(latestIssueHandler
							.obtainMessage());
					// A pending download flag is cleared before acting, so the resume happens once
					// per reconnect. The same mobile-data rule as a button click then decides
					// whether a confirmation dialog comes first.
					boolean celebrityDownloadFlag = SharedPreferenceUtil.getBoolean(slidingActivity,  
							SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "celebrity_download_flag", false);
					if(celebrityDownloadFlag ){
						SharedPreferenceUtil.setBoolean(slidingActivity,  
								SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "celebrity_download_flag", false);
						if(slidingActivity.isUsing3G() && !slidingActivity.isAllow3GDownload()){
							slidingActivity.showConfirmAllowUse3GDialog(resumeDownloadHandler);
						}else{
							if(slidingActivity.isNetworkConnected()){
								resumeDownloadHandler.sendMessage(resumeDownloadHandler.obtainMessage());
							}
						}
					}
					break;
				case 3:
					LogUtil.d(LOG_TAG, "跟新mune");
					updateBottomMenu();
					break;
				case 4:
					LogUtil.d(LOG_TAG, "从网络上获取新的内容");
					if (slidingActivity.isNetworkConnected()) {
						showErrorMessage(View.GONE);
						latestIssueHandler.sendMessage(latestIssueHandler.obtainMessage());
					} else {
						notNetwork();
					}
					break;
				default:
					break;
				}
			};
		});

		// 向SlidingActivity发送通知
		slidingActivity.notifyMainView(4);
	}

	@Override
	public void initcoverUI() {
		LogUtil.d(LOG_TAG, "========initcoverUI=======");
		// Acts only when offline; online loading happens through handler messages 2 and 4 instead.
		if (!slidingActivity.isNetworkConnected()) {
			notNetwork();
		}		
	}

	/**
	 * Left empty, so leaving the page stops no download and releases nothing.
	 */
	@Override
	public void onLeave() {

	}

	/***
	 * 处理无网络显示方案。
	 */
	private void notNetwork() {
		// 展示没网络的的错误提示信息。
		showErrorMessage(View.VISIBLE);
		// 读取数据库没网络的情况显示最新的期次
		slidingActivity.selectZone("2",new TableSelector() {
			@Override
			public void onSelectedTable(Cursor cursor) {
				// A non-null Zone read from the cursor becomes this page's latest zone, so clicks
				// and updateBottomMenu keep working offline.
				Zone zone = slidingActivity.retrieveDataFromDB(cursor);
				if (zone != null) {
					ZoneManager.getInstance().setLatestZone(zone, ACTIVITY_FLAG);
					// 更新刊物的基础信息。
					updatelatestIssueInformationTable();
					// 更新底部按钮的信息。
					updateBottomMenu();
					Log.i(LOG_TAG, "=======zone=====" + zone);
				} else {
					// With no stored issue, a stronger message is shown and the issue panel is
					// hidden rather than left with stale text.
					errorMessageText.setText(R.string.warning_no_network_message_2);
					issueInformationLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 从本地读取。
		String issueNumber = PreferenceManager.getDefaultSharedPreferences(
				slidingActivity).getString("celebrity_issue_number", "");
		// An empty issue number means no cover was ever saved, so no local image can be read.
		LogUtil.d(LOG_TAG, "没有网络读取本地数据" + issueNumber);
		// 读取图片
		if (!issueNumber.equals("")) {
			showErrorMessage(View.VISIBLE);
			// For example, issue number "123" gives "/home/celebrity/123", the same folder
			// requestCoverImage downloads into, and "1.jpg" is read from it.
			String path = DOWNLOAD_FLAG + issueNumber;
			slidingActivity.readLocalImage(path, "1.jpg",
					new ImageDownloadListener());
		} else {
			// When no local read starts, ImageDownloadListener never runs, so the loading dialog
			// must be dismissed here.
			slidingActivity.dismissLoadingDialog();
		}
	}

	/**
	 * 展示网络异常信息。
	 * 
	 * @param what
	 * 
	 */
	private void showErrorMessage(int what) {
		// The cast requires the cover's parent to be a RelativeLayout; any other parent throws
		// ClassCastException.
		RelativeLayout.LayoutParams loLayoutParams;
		loLayoutParams = (RelativeLayout.LayoutParams) this.coverPageImageView
				.getLayoutParams();
		switch (what) {
		case View.VISIBLE:
			errorMessageText.setVisibility(View.VISIBLE);
			// The margin is slidingActivity.h divided by 27 using integer division; for example,
			// 1080 gives 40.
			loLayoutParams.topMargin = slidingActivity.h / 27;
			break;
		case View.GONE:
		case View.INVISIBLE:
			errorMessageText.setVisibility(what);
			loLayoutParams.topMargin = 10;
			break;
		// Other values leave the text visibility alone but still reapply the unchanged layout
		// params.
		default:
			break;
		}
		this.coverPageImageView.setLayoutParams(loLayoutParams);
	}

	@Override
	public void onClick(View view) {
		// The zone may be null; the issue number and name then fall back to "" so the analytics
		// calls still get string labels.
		Zone zone = ZoneManager.getInstance().getLatestZone(ACTIVITY_FLAG);
		String issueNumber = zone == null?"":zone.getIssueNumber();
		String issueName = zone == null?"":zone.getIssueName();
		// 点击预览按钮
		if (view.equals(quickPreviewButton) && zone!= null) {
			// An untagged button counts as preview mode. When there is no zone, a preview click
			// matches none of the branches below and does nothing.
			boolean tag = quickPreviewButton.getTag() == null ? false :(Boolean)quickPreviewButton.getTag();
			LogUtil.d(LOG_TAG, "tag:" + tag);
			if(!tag){
				//按钮tag=false说明此时按钮的状态为快速预览
				TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event", "btnClick", "resID", "quick", "type",
						"bottom", "label", issueName, "ID", issueNumber));
				System.out.println("eventbtnClickresIDquicktypebottomlabel"+issueName+"ID"+issueNumber);
			}else{
				//按钮tag=true说明此时按钮的状态为立即阅读
				TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event", "btnClick", "resID", "readnow", "type",
						"bottom", "label", issueName, "ID", issueNumber));
			}
			// Opens the content screen with the "celebrity" extras and marks the return as coming
			// from an in-app activity before starting it.
			Intent intent = new Intent(slidingActivity, ContentPageActivity.class);
			intent.putExtra("imgDownloadTag", "celebrity");
			intent.putExtra("medle_tag", ZoneManager.MEDLE_CELEBRITY_TAG);
			slidingActivity.setIsBackFromInAppActivity(true);
			slidingActivity.startActivity(intent);
		}
		// 下载
		else if (view.equals(downloadButton)) {
			TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event", "btnClick", "resID", "download", "type",
					"bottom", "label", issueName, "ID", issueNumber));
			// Downloads start only when connected. On mobile data without permission, the
			// confirmation dialog receives startDownLoadHandler instead of it being sent directly.
			if (slidingActivity.isNetworkConnected()) {
				if (slidingActivity.isUsing3G()
						&& !slidingActivity.isAllow3GDownload()) {
					slidingActivity.showConfirmAllowUse3GDialog(startDownLoadHandler);
				} else {
					if (slidingActivity.isNetworkConnected()) {
						startDownLoadHandler.sendMessage(startDownLoadHandler.obtainMessage());
					}
				}
			}
		}
		// 进度条显示时，用户点击“暂时”或“继续”按钮
		else if (view.equals(pauseAndResumeButton)) {
			// isBinded true means a download is running, so this click pauses it and shows the
			// continue icon. Otherwise it resumes under the same connectivity and mobile-data
			// rules as a download.
			if (isBinded) {
				view.setBackgroundResource(R.drawable.btn_continus_selector);
				slidingActivity.stopDownload(ACTIVITY_FLAG);
				isBinded = false;
			} else {
				if (slidingActivity.isNetworkConnected()) {
					if (slidingActivity.isUsing3G()
							&& !slidingActivity.isAllow3GDownload()) {
						slidingActivity.showConfirmAllowUse3GDialog(resumeDownloadHandler);
					} else {
						if (slidingActivity.isNetworkConnected()) {
							resumeDownloadHandler.sendMessage(resumeDownloadHandler.obtainMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Serves both the network cover download and the local cover read; only the bitmap callback
	 * does any work.
	 */
	class ImageDownloadListener implements OnImageDownload {
		@Override
		public void onDownloadSucc(Bitmap bitmap) {
			if (bitmap != null) {
				// A null bitmap falls back to the generic cover. The loading dialog is dismissed
				// in both cases, ending the wait started by requestCoverImage or notNetwork.
				coverPageImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				// 读取图片失败显示默认图片
				coverPageImageView.setBackgroundResource(R.drawable.generic);
			}
			slidingActivity.dismissLoadingDialog();
		}

		@Override
		public void onDownloadSucc(boolean succ, boolean isDown) {
		}
	}

	/***
	 * 跟新底部按钮的状态。
	 * 
	 * @param progress
	 */
	private void resetBottomButtonGroupComponents(int progress) {
		// At 100 or more, the download controls are hidden and the preview button becomes "read
		// now" with tag true. Below that, preview mode and the visible flipper are restored.
		if (progress >= 100) {
			downloadComponentsFlipper.setVisibility(View.GONE);
			quickPreviewButton.setBackgroundResource(R.drawable.btn_readnow_selector);
			quickPreviewButton.setTag(true);
		}else{
			downloadComponentsFlipper.setVisibility(View.VISIBLE);
			quickPreviewButton.setBackgroundResource(R.drawable.btn_preview_selector);
			quickPreviewButton.setTag(false);
		}
	}


	/** ***************** Msg Handler ************************ */
	// 更新最新期次的信息，尚未向服务器请求过则先请求
	private Handler latestIssueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Three cases: with a zone and isNetworkResumedRequest true, the page refreshes; when
			// that flag is false, the server is asked for the latest issue; with no zone and the
			// flag true, nothing happens.
			Log.i(LOG_TAG, "=========CelebrityPage latestIssueHandler========:" + timeOut);
			Zone zone = ZoneManager.getInstance().getLatestZone(ACTIVITY_FLAG);
			if (zone != null && slidingActivity.isNetworkResumedRequest) {
				// 下载最新一页封面的图片到本地。并且展示此封面。
				requestCoverImage();
				// 更新栏目基础信息。
				updatelatestIssueInformationTable();
				// 更新按钮
				updateBottomMenu();
				// 删除之前的预览图片和PDF的缓存。
				slidingActivity.clearCachedData(CelebrityPage.DOWNLOAD_FLAG, zone.getIssueNumber());
				slidingActivity.clearCachedData(CelebrityPage.DOWNLOAD_PREVIEW_FLAG, zone.getIssueNumber());
			} else if(!slidingActivity.isNetworkResumedRequest){
				slidingActivity.requestLatestIssueFromServer();
			}
			super.handleMessage(msg);
		}
	};

	// 向服务器请求封面图片
	private void requestCoverImage() {
		// Requires a non-null latest zone, since its issue number is read without a check;
		// latestIssueHandler checks this before calling.
		Zone zone = ZoneManager.getInstance().getLatestZone(ACTIVITY_FLAG);
		// 提示显示转圈圈缓存框
		slidingActivity.displayLoadingDialog(slidingActivity);
		// The cover is saved under DOWNLOAD_FLAG plus the issue number, where notNetwork later
		// reads "1.jpg" when offline.
		slidingActivity.downloadImg(ZoneManager.getInstance().getURL("1.jpg",
				CelebrityPage.ACTIVITY_FLAG), DOWNLOAD_FLAG
				+ zone.getIssueNumber(), new ImageDownloadListener());
	}

	// 跟新栏目基础信息。
	private void updatelatestIssueInformationTable() {
		LogUtil.println("updatelatestIssueInformationTable()");
		// Update the TVB Zone Information on desk.
		slidingActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Zone zone = ZoneManager.getInstance().getLatestZone(ACTIVITY_FLAG);
				if (zone != null) {
					// 期刊名称。
					String name = zone.getIssueName();
					// A null or empty name clears the label, so text from an earlier issue never
					// stays on screen.
					if (name != null && !"".equals(name)) {
						issueName.setText(name);
					} else {
						issueName.setText("");
					}
					// 刊期描述。
					ArrayList<String> descriptions = zone.getDescription();
					String issueDescriptions = "";
					if (descriptions != null) {
						// Lines are joined by newlines: ["a","b"] gives "a\nb".
						for (int i = 0; i < descriptions.size(); i++) {
							issueDescriptions = issueDescriptions
									+ descriptions.get(i)
									+ ((i < descriptions.size() - 1) ? "\n" : "");
						}
						issueDescription.setText(issueDescriptions);
					} else {
						issueDescription.setText("");
					}
				}
			}
		});
	}

	// 更新底部按钮区域
	private void updateBottomMenu() {
		if (ZoneManager.getInstance().getLatestZone(ACTIVITY_FLAG) != null) {
			// readProgress receives the issue's preview folder and twice the page count (20 pages
			// gives 40); its result is handled as a percentage.
			Log.i(LOG_TAG, "=========updateBottomMenu========:");
			// 读取下载进度
			int progress = slidingActivity.readProgress("/preview/celebrity/"
					+ ZoneManager.getInstance().getLatestIssueNumber(ACTIVITY_FLAG),
					(ZoneManager.getInstance().getLatestPageNumber(ACTIVITY_FLAG))*2);
			Log.i(LOG_TAG, "==progress==:" + progress);
			// 修改下载进度显示条和快速预览按钮
			if (progress >= 100) {
				resetBottomButtonGroupComponents(progress);
			} else if (progress > 0) {
				/**
				 * 下载标志在SharedPreferences里面存取。
				 */
				boolean isDownload = SharedPreferenceUtil.getBoolean(slidingActivity, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_celebrity_download", false);
				Log.i(LOG_TAG, isDownload + "=========updateBottomMenu========:");
				// Partial progress is shown only when a download was started. Without the flag,
				// the controls stay as they are.
				if (isDownload) {
					// 点击继续的按钮。
					pauseAndResumeButton.setBackgroundResource(R.drawable.btn_continus_selector);
					Log.i(LOG_TAG, downloadComponentsFlipper.getCurrentView().equals(downloadButton) + "=========getCurrentView========:");
					if (downloadComponentsFlipper.getCurrentView().equals(downloadButton)) {
						downloadComponentsFlipper.showNext();
					}
					currentProgressLabel.setText(progress + "%");
					progressBar.setProgress(progress);
				}
			} else {
				// 设置进度显示条的显示
				if (!downloadComponentsFlipper.getCurrentView().equals(downloadButton)) {
					downloadComponentsFlipper.showPrevious();
				}
				resetBottomButtonGroupComponents(progress);
			}
			// Shown whenever a zone exists, undoing the INVISIBLE state that notNetwork sets when
			// no issue was found.
			issueInformationLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches to the progress view only after binding; downloadService sets isBinded before
	 * calling this, or the flipper would stay on the button.
	 */
	private void resetDownloadProgressComponents() {
		if (isBinded) {
			// 点击继续的按钮。
			if (downloadComponentsFlipper.getCurrentView().equals(downloadButton)) {
				downloadComponentsFlipper.showNext();
			}
		}
	}

	/**
	 * Receives updates from the download started or resumed through the activity. Code 0 means
	 * stopped, 1 carries a percentage, 3 resumes after the mobile-data dialog, and other codes are
	 * ignored.
	 */
	Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isBinded = false;
				pauseAndResumeButton.setBackgroundResource(R.drawable.btn_continus_selector);
				break;
			case 1:
				// The percentage arrives as text in obj; "45", for example, sets the label to
				// "45%" and the bar to 45. Non-numeric text throws NumberFormatException.
				int progress = Integer.parseInt(msg.obj.toString());
				if (progress < 100) {
					// 点击继续的按钮。
					if (downloadComponentsFlipper.getCurrentView().equals(downloadButton)) {
						downloadComponentsFlipper.showNext();
					}
					pauseAndResumeButton.setBackgroundResource(R.drawable.btn_pause_selector);
					currentProgressLabel.setText(msg.obj + "%");
					progressBar.setProgress(progress);
				} else {
					// 更新底部按钮的信息。
					if (msg.what == 1) {
						// At 100% the started flag is cleared, so updateBottomMenu no longer shows
						// the partial-progress view, and the buttons switch to "read now".
						SharedPreferenceUtil.setBoolean(slidingActivity, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_celebrity_download", false);
						resetBottomButtonGroupComponents(Integer.parseInt(msg.obj.toString()));
					}
				}
				break;
			// 恢复下载
			case 3:
				// Resumes first, then informs the activity that its dialog was handled.
				resumeDownloadHandler
				.sendMessage(resumeDownloadHandler.obtainMessage());
				slidingActivity.allowUse3GDialogClick();
				break;
			}
		};
	};
	// 下载点击时，注册下载服务。得到服务器的正在下载信息。
	private Handler startDownLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			Zone zone = ZoneManager.getInstance().getLatestZone(ACTIVITY_FLAG);
			// Set before the service starts so updateBottomMenu shows progress for a partial
			// download on a later refresh.
			SharedPreferenceUtil.setBoolean(slidingActivity, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_celebrity_download", true);
			downloadService(zone != null && zone.getIssueNumber() != null?zone.getIssueNumber():"");
		}
	};

	/**
	 * Shows the pause icon and a waiting label, starts the service with downloadHandler for
	 * progress, then marks the download bound before flipping to the progress view.
	 */
	private void downloadService(String issueNumber){
		// 修改进度条的状态
		pauseAndResumeButton.setBackgroundResource(R.drawable.btn_pause_selector);
		currentProgressLabel.setText("请稍后...");
		slidingActivity.startService(ACTIVITY_FLAG, downloadHandler);
		isBinded = true;
		resetDownloadProgressComponents();
	}
	// 重新开始下载
	private Handler resumeDownloadHandler = new Handler() {
		// Sets the started flag, shows the pause icon and marks the download bound. Unlike
		// downloadService it does not move the flipper; progress messages on downloadHandler do
		// that.
		public void handleMessage(Message msg) {
			SharedPreferenceUtil.setBoolean(slidingActivity, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_celebrity_download", true);
			pauseAndResumeButton.setBackgroundResource(R.drawable.btn_pause_selector);
			slidingActivity.resumeDownload(ACTIVITY_FLAG, downloadHandler);
			isBinded = true;
		};
	};
}
