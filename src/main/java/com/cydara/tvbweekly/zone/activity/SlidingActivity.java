/*
 * Runs the main screen: a settings drawer beside a content frame holding one PlanetFragment page,
 * plus the network requests, SQLite store, bound download service and splash ads that serve it. On
 * create and on each reconnection it fetches the ad configuration, whose answer requests the video
 * list and schedules splash ads on adTimer. It also fetches the latest issues, whose answer stores
 * zone and celebrity issues in SQLite and preferences. Pages register handlers through updateUi
 * and receive integer codes from notifyMainView. Worker threads reach UI and ad code by posting to
 * handlers created on the main thread.
 */
package com.cydara.tvbweekly.zone.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.adapter.SettingItemAdapter;
import com.cydara.tvbweekly.zone.api.constant.ConfigConstants;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.handler.OnReceiveLatestIssueHandler;
import com.cydara.tvbweekly.zone.api.listener.OnReceiveLatestIssueListener;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.runnable.RequestLatestRunnable;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.api.struct.Zone;
import com.cydara.tvbweekly.zone.application.MyLifecycleHandler;
import com.cydara.tvbweekly.zone.application.ZoneApplication;
import com.cydara.tvbweekly.zone.download.ZoneImageDownLoader;
import com.cydara.tvbweekly.zone.download.service.NewBackgroundDownloadService;
import com.cydara.tvbweekly.zone.fragment.PlanetFragment;
import com.cydara.tvbweekly.zone.listener.MyOnPageChangeListener;
import com.cydara.tvbweekly.zone.listener.OnMainViewListener;
import com.cydara.tvbweekly.zone.manager.ContextManager;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.sqlite.helper.MagazineSQLiteHelper;
import com.cydara.tvbweekly.zone.sqlite.interfaces.TableSelector;
import com.cydara.tvbweekly.zone.sqlite.manager.SQLiteManager;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;
import com.cydara.util.common.CommonUtil;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.manager.IOManager;
import com.cydara.util.manager.NetworkConnectivityManager;
import com.cydara.util.sharedpreference.SharedPreferenceUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity of the main page which have a sliding menu.
 */
public class SlidingActivity extends BaseZoneActivity {

	// Log tag
	private static final String LOG_TAG = "SlidingActivity";
	
	/**
	 * Set true through setIsBackFromInAppActivity so the next onResume skips the splash ad;
	 * onResume clears it again right after that check.
	 */
	public boolean isBackFromInAppActivity = false;
	/**
	 * First splash task on adTimer, created once in the ad config answer and cancelled in
	 * onDestroy; while it is non-null, a later config answer shows the splash at once instead of
	 * scheduling again.
	 */
	private TimerTask startTask = null;
	// Sliding menu
	private DrawerLayout mDrawerLayout;
	private ListView settingMenu;
	/**
	 * Set when a splash ad closes, so the onResume that follows shows no new splash; onResume
	 * clears it at its end.
	 */
	private boolean isBackFromAd = false;
	private SettingItemAdapter settingMenuAdapter = null;
	/**
	 * Opened in onResume and closed and nulled in onPause; the database helpers below check it for
	 * null and skip their work while paused.
	 */
	private MagazineSQLiteHelper magazineSQLiteHelper = null;
	/**
	 * Set and cleared by serviceConnection; it stays null until the bind in initService completes,
	 * and each download helper checks for that.
	 */
	private NewBackgroundDownloadService downLoadService;
	/**
	 * True after the latest issue request succeeds, false after it fails.
	 */
	public boolean isNetworkResumedRequest = false;
	/**
	 * True after a successful video list answer; false after a failed one or when the network
	 * drops.
	 */
	public boolean isNetworkVideoListRequest = false;
	/**
	 * True once an ad configuration answer has succeeded; onResume needs it before showing a
	 * splash on return from the background.
	 */
	public boolean isNetworkADConfigRequest = false;
	/**
	 * Static, so it is shared by every instance; initSplash sets it for indexes 0 to 2.
	 */
	public static int viewIndex = 0;
	/**
	 * Marks a move to the background; onResume shows a splash only while it is set and clears it
	 * when it does.
	 */
	protected boolean isApplicationBroughtToBackground = false;
	/**
	 * Replaced by a new instance on every selectItem, so handlers registered through updateUi with
	 * an earlier listener are no longer notified.
	 */
	public OnMainViewListener mainViewListener;
	/**
	 * Screen height and width in pixels, read from the default display in onCreate and not updated
	 * afterwards.
	 */
	public int h = 0;
	public int w = 0;
	// 第一次 当天广告时间差
	private long adStart = 1000;
	// 固定时间差间隔
	private long adInterval = 30*60*1000;
	/**
	 * Gate for swipe splash ads requested with indexes other than 3: set by the timer tasks,
	 * cleared when such an ad is requested, then set again adInterval later.
	 */
	private boolean isShowSwipeSplashAD = false;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private final static String FIRSTADLOADED = "firstadloaded";
	private final static String MEDLE_ZONE_TAG = "medle_zone_tag"; // zone期數TAG
	private final static String MEDLE_CELEBRITY_TAG = "medle_celebrity_tag"; // 影藝期數TAG
	private String zoneIssueNumber = ""; // zone版期號
	private String celebrityIssueNumber = ""; // 影藝版期號
	/**
	 * Spinner built in onCreate; it is dismissed when the latest issue answer arrives and in
	 * onDestroy.
	 */
	private ProgressDialog progressDialog = null;

	/** Service Connection */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the connection is lost, not on unbind; the null makes the
			// download helpers no-ops until the service reconnects.
			downLoadService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the binder is the service's local DownLoadServiceBinder, whose
			// getService hands over the service object.
			downLoadService = ((NewBackgroundDownloadService.DownLoadServiceBinder) service).getService();
		}
	};

	public static final String TVBZONE_SHARE_NAME = "TVBZONE";
	/**
	 * Timer whose thread runs the splash tasks; cancelled and nulled in onDestroy, and each
	 * schedule call checks it for null first.
	 */
	private Timer adTimer = new Timer();
	/**
	 * Preferences key for when the last swipe splash was requested, in milliseconds since the
	 * epoch; the ad config answer uses it to wait out the rest of the interval.
	 */
	public static final String RECEND_TIME = "recend_time";
	/** Splash handler */
	private Handler splashHandler = new Handler() {
		// Latest ad requested here; each request replaces it, but each listener keeps its own
		// reference, so callbacks reach the ad they belong to.
		PublisherInterstitialAd interstitialAd = null;

		@Override
		public void handleMessage(Message msg) {

			// arg1 3 always requests the plain splash unit; any other index requests the swipe
			// unit, and only while isShowSwipeSplashAD is set.
			if (msg.arg1 == 3) {
				Log.e(LOG_TAG, "AdUnit = " + URLConstants.AD_UNIT + "/splash");
				interstitialAd = new PublisherInterstitialAd(SlidingActivity.this);
				interstitialAd.setAdUnitId(URLConstants.AD_UNIT + "/splash");
				interstitialAd.setAdListener(new SplashAdListener(interstitialAd));
				// Request InterstitialAd
				interstitialAd.loadAd(CommonUtil.getAdRequest("splash", SlidingActivity.this, interstitialAd.getAdUnitId(),
						Util.getDeviceScreenSize(SlidingActivity.this)));
				
			} else {
				if (isShowSwipeSplashAD) {
					Log.e(LOG_TAG, "AdUnit = " + URLConstants.AD_UNIT + "/swipe/splash");
					interstitialAd = new PublisherInterstitialAd(SlidingActivity.this);
					interstitialAd.setAdUnitId(URLConstants.AD_UNIT + "/swipe/splash");
					interstitialAd.setAdListener(new SplashAdListener(interstitialAd));
					// Request InterstitialAd
					interstitialAd.loadAd(CommonUtil.getAdRequest("splash", SlidingActivity.this, interstitialAd.getAdUnitId(),
							Util.getDeviceScreenSize(SlidingActivity.this)));
					// Cleared before scheduling, so further swipes get no ad until intervalTask
					// sets the flag again after adInterval.
					isShowSwipeSplashAD = false;
					final TimerTask intervalTask = new TimerTask() {
						@Override
						public void run() {
							isShowSwipeSplashAD = true;
						}
					};
					if (adTimer != null) {
						// Records the request time so a later ad config answer can work out how
						// much of the interval is left.
						SharedPreferenceUtil.setLong(SlidingActivity.this, TVBZONE_SHARE_NAME, RECEND_TIME, System.currentTimeMillis());
						adTimer.schedule(intervalTask, adInterval);
					}
				} else {
					return;
				}
			}
				
		}
	};

	/** Settings setting handler */
	private Handler settingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs initMenu on the main thread, where the ListView adapter may be set; init and
			// allowUse3GDialogClick post here from worker threads.
			initMenu();
		}
	};

	/** Network status handler */
	private Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Registered under key 1 in onResume and removed in onPause, so state changes are
			// handled only while the activity is resumed; any other state is ignored.
			NetworkConnectivityManager.State state = NetworkConnectivityManager.getInstance().getState();
			if (state == NetworkConnectivityManager.State.CONNECTED) {
				Log.i(LOG_TAG, "==========State.CONNECTED=========");
				// A new connection repeats the start-up requests, then sends code 2 to the pages;
				// losing it sends code 1.
				requestLatestAdConfig();
				requestLatestIssueFromServer();
				notifyMainView(2);

			} else if (state == NetworkConnectivityManager.State.NOT_CONNECTED) {
				isNetworkVideoListRequest = false;
				Log.i(LOG_TAG, "==========State.NOT_CONNECTED=========");
				notifyMainView(1);
			}

		}
	};

	/** ResultNotificationHandler */
	private OnReceiveLatestIssueHandler resultNotificationHandler = new OnReceiveLatestIssueHandler(new OnReceiveLatestIssueListener() {

		@Override
		public void onReceiveLatestIssue(int what) {
			// The dialog is closed on both success and failure.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (what == 1) {
				// what 1 marks success; both latest issues are then read from ZoneManager, and a
				// null one is skipped.
				isNetworkResumedRequest = true;
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SlidingActivity.this);
				SharedPreferences.Editor editor = sharedPreferences.edit();

				Zone latestZone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
				Zone latestCelebrity = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_CELEBRITY_TAG);
				
				if (latestZone != null) {// 插入最新一期zone
					zoneIssueNumber = latestZone.getIssueNumber();
					editor.putString("tvbzone_issue_number", zoneIssueNumber);
					// insertZone does nothing while magazineSQLiteHelper is null, as between
					// onPause and onResume, yet the issue numbers below are still saved to
					// preferences.
					insertZone(latestZone, "1");
				}
				if (latestCelebrity != null) {// 插入最新一期cele
					celebrityIssueNumber = latestCelebrity.getIssueNumber();
					editor.putString("celebrity_issue_number", celebrityIssueNumber);
					insertZone(latestCelebrity, "2");					
				}
				// commit writes synchronously, so the issue numbers are on disk before the pages
				// are signalled.
				editor.commit();
				// The main view is notified on success only: the pages answer bus 4 with a new
				// request.
				notifyMainView(4);
			} else {
				Log.i(LOG_TAG, "HomePageActivity.onReceiveLatestIssue(): what == 2");
				isNetworkResumedRequest = false;
			}			
		}
	});

	// get onReceiveLatestIssue
	private OnReceiveLatestIssueHandler resultVideoListNotificationHandler = new OnReceiveLatestIssueHandler(new OnReceiveLatestIssueListener() {

		@Override
		public void onReceiveLatestIssue(int what) {
			if (what == 1) {
				// A successful answer with no videos sets the flag but changes no stored data.
				isNetworkVideoListRequest = true;
				List<Video> latestVideos = ZoneManager.getInstance().getLatestVideos();
				if (latestVideos != null && latestVideos.size() > 0) {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SlidingActivity.this);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					String issueNumber = "";
					for (Video video : latestVideos) {
						// The issue number comes from the first video with a full publish date:
						// its first 10 characters with dashes removed, so "YYYY-MM-DD hh:mm"
						// becomes "YYYYMMDD".
						String publishDate = video == null ? null : video.getPublishDate();
						if (publishDate != null && publishDate.length() >= 10) {
							issueNumber = publishDate.substring(0, 10).replace("-", "");
							break;
						}
					}
					// Every stored video row is removed first, so the table then holds only this
					// list, all under the one issueNumber found above.
					deleteVideo();
					for (Video video : latestVideos) {
						if (video != null) {
							Log.i(LOG_TAG, "insertVideo:" + issueNumber);
							insertVideo(video, issueNumber);// 插入最新一期videos
						}
					}
					editor.putString("video_issue_number", issueNumber);// 版号
					editor.commit();
					// Cached movie folders named after any other issue are deleted on a background
					// thread.
					clearCachedData("/home/recreationMovie/", issueNumber);
				}
			} else {
				isNetworkVideoListRequest = false;
			}
		}
	});

	/**
	 * Shared by every SplashAdListener: true from show until close, so an ad that loads while
	 * another is on screen is not shown.
	 */
	private boolean isShowing = false;

	/**
	 * Set when a page is opened from push extras; initSplash clears it for indexes 0 to 2.
	 */
	private boolean isFromPush = false;

	/**
	 * Becomes true when the first splash task fires and survives recreation through the saved
	 * bundle; it chooses between the adStart delay and the remaining-interval delay.
	 */
	private boolean is_firstadloaded = false;

	/**
	 * Bound to one interstitial: shows it on load unless a splash is already on screen, and
	 * reports each outcome to the tag manager and standard output.
	 */
	class SplashAdListener extends AdListener {
		private PublisherInterstitialAd interstitialAd = null;

		public SplashAdListener(PublisherInterstitialAd interstitialAd) {
			this.interstitialAd = interstitialAd;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

			// Codes 0 to 3 are the Google Mobile Ads error codes named in each case; other codes
			// print nothing here but are still reported below.
			switch (errorCode) {
				case 0:		// Something happened internally; for instance, an invalid response was received from the ad server.	
					System.out.println("Splash----ERROR_CODE_INTERNAL_ERROR");
				    break;
				case 1:		// The ad request was invalid; for instance, the ad unit ID was incorrect.
					System.out.println("Splash----ERROR_CODE_INVALID_REQUEST");
				    break;
				case 2:		// The ad request was unsuccessful due to network connectivity.
					System.out.println("Splash----ERROR_CODE_NETWORK_ERROR");
				    break;
				case 3:		// The ad request was successful, but no ad was returned due to lack of ad inventory.
					System.out.println("Splash----ERROR_CODE_NO_FILL");
				    break;
				}
		
			// The failure event carries status false and total 0 together with the ad unit, screen
			// size and device type.
			TVBTagManager.pushTag(SlidingActivity.this, DataLayer.mapOf("event", "apiResponse", "resID",
							"adAdMob", "type", "display", "label", "splash", "status",
							false, "total", 0, "adUnit", interstitialAd.getAdUnitId(), "adSize",
							Util.getDeviceScreenSize(SlidingActivity.this), "adCustParams", "adType=splash&dType=" + Util.getDeviceType(""),
							"adType", "splash", "dType", Util.getDeviceType("")));
			
			System.out.println("event=apiResponse,resId=adAdMob,type=display,label=splash,status=false,total=0,adUnit="
							+interstitialAd.getAdUnitId()+",adSize="
							+Util.getDeviceScreenSize(SlidingActivity.this)+",adCustParams=adType=splash&dType=" + Util.getDeviceType("")+",adType=splash,dType="
							+Util.getDeviceType(""));
							
			super.onAdFailedToLoad(errorCode);
		}

		@Override
		public void onAdClosed() {
			// Clearing isShowing lets the next loaded splash show; isBackFromAd stops the onResume
			// that follows the ad from requesting another.
			isShowing = false;
			isBackFromAd = true;
			System.out.println(interstitialAd.getAdUnitId());
		}

		@Override
		public void onAdLoaded() {
			// isShowing keeps two overlapping loads from both showing.
			if (interstitialAd.isLoaded() && !isShowing) {
				isShowing = true;
				interstitialAd.show();				
				// Sent only when the ad is actually shown, with status true and total 1, mirroring
				// the failure event.
				TVBTagManager.pushTag(SlidingActivity.this, DataLayer.mapOf("event", "apiResponse", "resID",
							"adAdMob", "type", "display", "label",
							"splash", "status", true, "total", 1, "adUnit",
							interstitialAd.getAdUnitId(), "adSize", Util.getDeviceScreenSize(SlidingActivity.this),
							"adCustParams", "adType=splash&dType=" + Util.getDeviceType(""), "adType", "splash",
							"dType", Util.getDeviceType("")));
				
				System.out.println("event=apiResponse,resId=adAdMob,type=display,label=splash,status=true,total=1,adUnit="
							+interstitialAd.getAdUnitId()+",adSize="
							+Util.getDeviceScreenSize(SlidingActivity.this)+",adCustParams=adType=splash&dType=" + Util.getDeviceType("")
							+",adType=splash,dType="+Util.getDeviceType(""));
				
			}
		}

	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		h = dm.heightPixels;
		w = dm.widthPixels;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.main);
		settingMenu = (ListView) findViewById(R.id.left_drawer);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.loading_dialog_message).toString());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so back dismisses it before the answer arrives.
		progressDialog.setCancelable(true);
		
		// The ad config answer also starts the video list request.
		if (isNetworkConnected())
			requestLatestAdConfig();
		
		// open page according to the content of intent.
		Bundle extras = getIntent().getExtras();
		// A target_page extra opens that page; a non-numeric value is caught and falls back to
		// page 0, as does an intent without that extra.
		if (extras != null) {
			if (extras.getString("target_page") != null) {
				isFromPush = true;
				try {
					selectItem(Integer.parseInt(extras.getString("target_page")));
				} catch (Exception e) {
					e.printStackTrace();
					selectItem(0);
				}
				// Clearing the intent stops onResume from handling the same extra again and
				// selecting the page a second time.
				setIntent(null);
			} else {
				selectItem(0);
			}
		} else {
			selectItem(0);
		}

		// Starting with this flag set lets a later onResume show a splash once an ad config answer
		// has succeeded.
		isApplicationBroughtToBackground = true;
		init();
		// After recreation the saved first-ad flag and latest issues are restored; request answers
		// are handled on this thread, so they cannot arrive before this restore.
		if (savedInstanceState != null) {
			is_firstadloaded = savedInstanceState.getBoolean(FIRSTADLOADED);
			if (savedInstanceState.getSerializable(MEDLE_ZONE_TAG) != null) {
				ZoneManager.getInstance().setLatestZone((Zone) savedInstanceState.getSerializable(MEDLE_ZONE_TAG), ZoneManager.MEDLE_ZONE_TAG);
			}
			if (savedInstanceState.getSerializable(MEDLE_CELEBRITY_TAG) != null) {
				ZoneManager.getInstance().setLatestZone((Zone) savedInstanceState.getSerializable(MEDLE_CELEBRITY_TAG), ZoneManager.MEDLE_CELEBRITY_TAG);
			}
		}
	}

	/**
	 * Save all appropriate fragment state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-null issues are saved, matching the null checks onCreate uses when reading them
		// back.
		outState.putBoolean(FIRSTADLOADED, is_firstadloaded);
		if (ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG) != null) {
			outState.putSerializable(MEDLE_ZONE_TAG, ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG));
		}
		if (ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_CELEBRITY_TAG) != null) {
			outState.putSerializable(MEDLE_CELEBRITY_TAG, ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_CELEBRITY_TAG));
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Init splash.
	 */
	public void initSplash(final int index) {
		// The handler is reached only with a connection; the page index below is recorded either
		// way.
		if (isNetworkConnected()) {

			// A worker thread posts the message, so the ad request itself runs on the main thread
			// even when this is called from the Timer thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.arg1 = index;
					splashHandler.sendMessage(msg);
				}
			}).start();

		}
		// Index 3, used for splash ads, falls to default and leaves viewIndex and isFromPush as
		// they are.
		switch (index) {

			case 0:
				viewIndex = 0;
				isFromPush = false;
				break;

			case 1:
				viewIndex = 1;
				isFromPush = false;
				break;

			case 2:
				viewIndex = 2;
				isFromPush = false;
				break;

			default:
				break;
		}
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		try {
			Log.i(LOG_TAG, "==========selectItem=========" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The new page must register its handlers through updateUi with this fresh listener.
		mainViewListener = new OnMainViewListener();

		// Create a new fragment and specify the planet to show based on position
		Fragment fragment = new PlanetFragment();
		Bundle args = new Bundle();
		// planet_number carries the selected position to the page.
		args.putInt("planet_number", position);
		fragment.setArguments(args);
		
		// Insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = getFragmentManager();
		// commit is asynchronous, so the fragment is attached after this method returns.
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		
		// Each page change also fetches the latest issue and shows the loading dialog.
		if (isNetworkConnected())
			requestLatestIssueFromServer();

	}

	/**
	 * Notifies the main view listener.
	 */
	public void notifyMainView(final Object... params) {
		// Signals sent before a listener exists are dropped.
		if (mainViewListener != null)
			mainViewListener.execute(params);
	}

	/**
	 * Registers a handler with the main view listener; returns 1 if registered, otherwise 0.
	 */
	public int updateUi(int position, Handler handler) {
		int point = 0;
		if (mainViewListener != null) {
			mainViewListener.putMainHandler(position, handler);
			point = 1;
		}
		return point;
	}

	public void setIsBackFromInAppActivity(boolean b) {
		this.isBackFromInAppActivity = b;
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		Log.i(LOG_TAG, "==========onResume=========");
		super.onResume();
		// Pairs with the unregister in onPause; key 1 identifies this handler in the manager.
		NetworkConnectivityManager.getInstance().registerHandler(1, networkHandler);
		// A new helper on every resume, closed again in onPause.
		magazineSQLiteHelper = new MagazineSQLiteHelper(this);

		ContextManager.getInstance().setApplicationContext(this);
		// Extras here come through onNewIntent when the activity already existed; a failed parse
		// is only logged, and the intent is cleared either way.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String targetPage = getIntent().getExtras().getString("target_page");

			try {
				// 是否来自推送
				isFromPush = true;
				selectItem(Integer.parseInt(targetPage));

			} catch (Exception e) {
				e.printStackTrace();

			}
			setIntent(null);
		}
		// 是否加载过广告
		if (isNetworkConnected() && isNetworkADConfigRequest
				 && isApplicationBroughtToBackground && MyLifecycleHandler.isApplicationInForeground() && !isBackFromAd && !isBackFromInAppActivity) {
			// Cleared here so the splash shows once per return from the background.
			isApplicationBroughtToBackground = false;
			initSplash(3);
		}

		if (isBackFromInAppActivity)
			isBackFromInAppActivity = false;

		isBackFromAd = false;
		// Every resume sends codes 3 and 4 to the pages, and code 5 when the third page is
		// current.
		notifyMainView(3);
		notifyMainView(4);
		// 判断当前处在哪个二级页面
		if (MyOnPageChangeListener.currIndex == 2) {
			notifyMainView(5);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "==========onStop=========");
		super.onStop();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "==========onPause=========");
		super.onPause();
		// Once closed, database writes arriving while paused are skipped by the null checks.
		if (magazineSQLiteHelper != null) {
			magazineSQLiteHelper.close();
			magazineSQLiteHelper = null;
		}

		// Closing the drawer means the activity comes back without the menu open.
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(Gravity.LEFT);

		// Only a move of the whole app to the background arms the splash for the next onResume.
		if (!MyLifecycleHandler.isApplicationInForeground()) {
			isApplicationBroughtToBackground = true;
		}

		NetworkConnectivityManager.getInstance().unregisterHandler(1);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "==========onDestroy=========");
		super.onDestroy();
		if (progressDialog != null)
			progressDialog.dismiss();
		
		// Downloads are cleared only if the service is still connected.
		if (downLoadService != null)
			downLoadService.clearAllDownload();
		ZoneImageDownLoader.getInstance().clearCache();
		dismissLoadingDialog();
		// Pairs with the bind in initService; the service was also started with startService, so
		// unbinding alone need not stop it.
		unbindService(serviceConnection);
		
		// isUserClose comes from the base class; when it is set, the last splash time is zeroed,
		// so a later ad config answer skips the remaining-interval branch.
		if (isUserClose) {
			SharedPreferenceUtil.setLong(this, TVBZONE_SHARE_NAME, RECEND_TIME, 0);
		}
		// Cancelling stops pending splash tasks, and the null makes late ad config answers and
		// swipe requests skip scheduling.
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
		if (startTask != null) {
			startTask.cancel();
			startTask = null;
		}
	}

	@Override
	protected void onRestart() {
		Log.i(LOG_TAG, "==========onRestart=========");
		// Reports a screen-open event for the page shown: 0 the zone issue and 1 the celebrity
		// issue, each skipped when ZoneManager has none, 2 the video page; other indexes report
		// nothing.
		int pageIndex = PlanetFragment.getCurrIndex();
		Zone zone = null;
		switch (pageIndex) {
		case 0: {
			zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
			if (zone != null) {		
				TVBTagManager.pushTag(this,
						DataLayer.mapOf("event", "scnOpen", "scnName", "zone/" + zone.getIssueNumber(),
								"zoneLabel", zone.getIssueName(), "zoneID", zone.getIssueNumber()));
				System.out.println("eventscnOpenscnNamezone/"+zone.getIssueNumber()
						+"zoneLabel"+zone.getIssueName()+"zoneID"+zone.getIssueNumber());
			}
			break;
		}
		case 1: {
			zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_CELEBRITY_TAG);
			if (zone != null) {
				TVBTagManager.pushTag(
					this,
				DataLayer.mapOf("event", "scnOpen", "scnName", "celebrity/" + zone.getIssueNumber(),
						"celebrityLabel", zone.getIssueName(), "celebrityID", zone.getIssueNumber()));
				System.out.println("eventscnOpenscnNamecelebrity/"+zone.getIssueNumber()
						+"celebrityLabel"+zone.getIssueName()+"celebrityID"+zone.getIssueNumber());
			}
			break;
		}
		case 2:
			TVBTagManager.pushTag(this, DataLayer.mapOf("event","scnOpen","scnName","evideo","zoneLabel","null","zoneID","null","celebrityLabel","null","celebrityID","null"));
			System.out.println("evideo----scnOpen");
			break;
		default:
			break;
		}
		Log.e(LOG_TAG, "onRestart: " + zone);
		super.onRestart();
	}

	/** Initialize UI */
	protected void init() {
		Log.i(LOG_TAG, "==========init=========");
		isApplicationBroughtToBackground = true;

		// The menu is built from a posted message, so initMenu runs on the main thread after
		// onCreate returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				settingHandler.sendMessage(settingHandler.obtainMessage());
			}
		}).start();

		promptEnablePushNotificationDialog();
		initService();
	}

	/** Prompt push notification dialog */
	private void promptEnablePushNotificationDialog() {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The prompt shows on every launch until one of its buttons is pressed; a missing key
		// counts as true.
		boolean promptDialog = sharedPreferences.getBoolean("prompt_accept_push_dialog", true);
		if (promptDialog) {
			// Not cancelable, so the user must choose; both buttons stop future prompts and store
			// the choice under enable_push_notification.
			new AlertDialog.Builder(this).setMessage(R.string.turn_on_push_notification)
					.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("prompt_accept_push_dialog", false);
							editor.putBoolean("enable_push_notification", true);
							editor.commit();
						}
					}).setNegativeButton(R.string.turn_off, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("prompt_accept_push_dialog", false);
							editor.putBoolean("enable_push_notification", false);
							editor.commit();
						}
					}).setCancelable(false).create().show();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void allowUse3GDialogClick() {
		// Rebuilds the settings menu through the same posted message that init uses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				settingHandler.sendMessage(settingHandler.obtainMessage());
			}
		}).start();

	}

	public void requestLatestIssueFromServer() {
		displayLoadingDialog(this);
		Log.i(LOG_TAG, "========requestLatestIssueFromServer=======");
		// The result arrives in resultNotificationHandler, which stores the latest zone and celebrity
		// issues.
		Thread thread = new Thread(new RequestLatestRunnable(URLConstants.LATEST_ISSUE_URL, resultNotificationHandler, RequestLatestRunnable.ISSUE));
		thread.start();
	}

	// get 当期视频列表
	public void requestLatestVideoList() {
		LogUtil.d(LOG_TAG, "==========requestLatestLssue=========");
		// The answer goes to resultVideoListNotificationHandler, which replaces the stored videos;
		// within this class it is requested from the ad config answer.
		Thread thread = new Thread(new RequestLatestRunnable(this, URLConstants.LATEST_ISSUE_VIDEO_URL, resultVideoListNotificationHandler, RequestLatestRunnable.VIDEO_LIST));
		thread.start();
	}

	public void requestLatestAdConfig() {
		Log.e(LOG_TAG, "========requestLatestAdConfig=======");
		String versionName = ZoneApplication.getVersionName(this);
		// In dev builds the version sent is raised by 2 at the second split element
		if (ConfigConstants.APP_EVN == "dev") {
			String[] version = versionName.split("");
			int i = Integer.parseInt(version[1]) + 2;
			version[1] = String.valueOf(i);
			StringBuilder sb = new StringBuilder(version.length * 3);
			for (int j = 0; j < version.length; j++) {
				sb.append(version[j]);
			}
			versionName = sb.toString();
		}

		// The request is the ad config URL with device type and version appended as query
		// parameters.
		System.out.println("api = " + URLConstants.getAdConfigUrl() + "&device=" + Util.getDeviceType("") + "&ver=" + versionName);
		Thread thread = new Thread(new RequestLatestRunnable(URLConstants.getAdConfigUrl() + "&device="+Util.getDeviceType("")+"&ver=" +versionName,
				new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						// The video list is requested whatever the outcome.
						requestLatestVideoList();
						// onDestroy cancels adTimer and sets it to null, so a late answer
						// schedules no splash.
						if (msg.what == 1 && adTimer != null) { //请求成功
							isNetworkADConfigRequest = true;// 判断是否获取过广告
							// 第一次广告显示时间差 
							adStart = ZoneManager.getInstance().getAdConfig("splash_start", 1) * 1000;//获取广告显示配置
							// 间隔时间
							adInterval = ZoneManager.getInstance().getAdConfig("splash_interval", 1800) * 1000;
							Log.i(LOG_TAG, "splash 广告时间为：" + adInterval);
							if (startTask == null) {
								startTask = new TimerTask() {
									@Override
									public void run() {
										// Arms the swipe splash and records that the first ad has
										// run before requesting the plain splash.
										isShowSwipeSplashAD = true;
										is_firstadloaded = true;
										System.out.println("startTask run");
										initSplash(3);
									}
								};
								long recentSplashTime = SharedPreferenceUtil.getLong(SlidingActivity.this,
										TVBZONE_SHARE_NAME, RECEND_TIME, 0);
								long now = System.currentTimeMillis();
								// With adInterval 1800000 and the last swipe splash 600000 ms ago
								// the wait is 1200000; once more than the interval has passed it
								// is 0. If the first ad has run but no time is stored, startTask
								// is left unscheduled and the next answer shows the splash at
								// once.
								if (!is_firstadloaded) {
									// 如果是第一次，则广告等待等待
									adTimer.schedule(startTask, adStart);
								} else if (recentSplashTime != 0) {
									// Otherwise it waits what is left of the interval since the last
									// swipe splash.
									adTimer.schedule(startTask, (now
											- recentSplashTime) <= adInterval ? adInterval
											- (now - recentSplashTime) : 0);
								}
							} else {
								initSplash(3);// 立即显示广告
							}

						} else {
							isNetworkADConfigRequest = false;
						}
					}
				}, RequestLatestRunnable.AD_CONFIG));
		thread.start();
	}

	/**
	 * Init service
	 */
	private void initService() {
		Log.i(LOG_TAG, "==========initService=========");
		Intent serviceIntent = new Intent(this, NewBackgroundDownloadService.class);
		// Binding delivers the service through serviceConnection; starting it as well lets it run
		// apart from this bind.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		startService(serviceIntent);
	}

	/**
	 * The download helpers do nothing until the service is connected, and queryReplenishProgress
	 * then returns 0.
	 */
	public void startService(byte type, Handler handler) {
		if (downLoadService != null) {
			downLoadService.startDownLoad(type, handler);
		}
	}

	public void stopDownload(byte type) {
		if (downLoadService != null) {
			downLoadService.stopDownload(type);
		}
	}

	public void clearDownload(byte type) {
		if (downLoadService != null) {
			downLoadService.clearDownload(type);
		}
	}

	public void resumeDownload(byte type, Handler handler) {
		if (downLoadService != null) {
			downLoadService.resumeDownload(type, handler);
		}
	}

	public int queryReplenishProgress(byte type) {
		return downLoadService == null ? 0 : downLoadService.queryReplenishProgress(type);
	}

	/**
	 * 开启设置
	 */
	public void initMenu() {
		// Rows are added in display order: toggles keyed by their preference names, a clear-cache
		// row, then information rows ending with the version.
		List<SettingItemAdapter.ItemData> data = new ArrayList<SettingItemAdapter.ItemData>();
		
		String helpURL = "http://api.magazine.example/static/faq.php";		
		String aboutusURL = "http://api.magazine.example/static/aboutus.html";		
		String policyUrl = "http://api.magazine.example/static/terms_policy.php";
		
		// Falls back to a string resource if the package lookup fails.
		String deviceVersion = getString(R.string.setting_page_allow_use_version);
		try {
			deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_setting_category_title), 2));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_allow_use_3g_title), getString(R.string.setting_page_allow_use_network_on_message),
				1, null, "allow_use_3g"));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_allow_use_autoplay_on_message), null,
				1, null, "autoplay"));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_allow_push_notification), null,
				1, null, "enable_push_notification"));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_clear_cache_title), 4, null));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_information_category_title), 2));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_about), 0, aboutusURL));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_help), 0, helpURL));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_allow_use_clause_on_message), 0, policyUrl));
		data.add(new SettingItemAdapter.ItemData(getString(R.string.setting_page_allow_use_version_on_message), deviceVersion, 0, null,
				null));
		settingMenuAdapter = new SettingItemAdapter(this, data);
		settingMenu.setAdapter(settingMenuAdapter);
	}

	public void showSettingsMenu() {
		// Relies on initMenu having set the adapter; updateDataSet refreshes it before the drawer
		// opens.
		settingMenuAdapter.updateDataSet();
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	public void insertZone(Zone zone, String type) {
		// Skipped while paused; the latest issue handler passes "1" for zone and "2" for celebrity
		// issues.
		if (magazineSQLiteHelper != null)
			SQLiteManager.getInstance().insertZone(magazineSQLiteHelper, zone, type);
	}

	/**
	 * size carries an issue number; the video handler passes the same value for every video in one
	 * list.
	 */
	public void insertVideo(Video video, String size) {
		Log.i(LOG_TAG, "==========insertVideo:size=========" + size);
		if (magazineSQLiteHelper != null)
			SQLiteManager.getInstance().insertVideo(magazineSQLiteHelper, video, size);
	}

	public void selectZone(String issNumber, TableSelector selector) {
		int size = SQLiteManager.getInstance().getCountAll("magazine", magazineSQLiteHelper);
		Log.i(LOG_TAG, "==========selectZone:size=========" + size);
		// Results go to selector rather than being returned; the argument is matched against the
		// type column, so it takes the "1" or "2" values given to insertZone.
		if (magazineSQLiteHelper != null)
			SQLiteManager.getInstance().selectWithArgs("magazine", magazineSQLiteHelper, selector, "type",
					new String[] { issNumber });
	}

	public void selectVideos(String issueNumber, TableSelector selector) {
		int size = SQLiteManager.getInstance().getCountAll("magazine_video", magazineSQLiteHelper);
		Log.i(LOG_TAG, "==========selectVideos:size=========" + size);
		// Matches the issue_number column; nothing is selected while paused.
		if (magazineSQLiteHelper != null)
			SQLiteManager.getInstance().selectWithArgs("magazine_video", magazineSQLiteHelper, selector,
					"issue_number", new String[] { issueNumber });
	}

	public boolean deleteVideo() {
		// Deletes every row of magazine_video; returns false when there is no helper.
		return magazineSQLiteHelper != null ? SQLiteManager.getInstance().delete("magazine_video", magazineSQLiteHelper, null,
				null) : false;
	}

	
	public Zone retrieveDataFromDB(Cursor cursor) {
		Zone zone = null;
		ArrayList<String> description = null;
		
		// Only the first row is read; a null or empty cursor yields null.
		if (cursor != null && cursor.getCount() > 0) {
			Log.i(LOG_TAG, "==========retrieveDataFromDB=========" + cursor.getCount());
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String issueNumber = cursor.getString(cursor.getColumnIndex("issue_number"));
			String issueName = cursor.getString(cursor.getColumnIndex("issue_name"));
			String issueDescription = cursor.getString(cursor.getColumnIndex("issue_description"));			
			String status = cursor.getString(cursor.getColumnIndex("status"));
			String numberOfPage = cursor.getString(cursor.getColumnIndex("page_num"));
			String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
			String modifiedDate = cursor.getString(cursor.getColumnIndex("modified_date"));
			String publishDate = cursor.getString(cursor.getColumnIndex("publish_date"));
			String ts = cursor.getString(cursor.getColumnIndex("ts"));

			// The cursor is closed in both branches once values are copied, so callers must not
			// use it afterwards.
			if (cursor != null && !cursor.isClosed()) {
				LogUtil.println("retrieveDataFromDB(): cursor close");
				cursor.close();
			}
			LogUtil.println("retrieveDataFromDB(): New Zone()");
			zone = new Zone();

			zone.setId(id);
			zone.setIssueNumber(issueNumber);
			zone.setIssueName(issueName);
			zone.setRawDescription(issueDescription);
			try {
				// issue_description holds a JSON array of strings; empty entries are dropped, and
				// a parse failure leaves the description list unset while the raw text is still
				// kept.
				JSONArray descriptionJSONArray = new JSONArray(issueDescription);
				int i = descriptionJSONArray.length();
				description = new ArrayList<String>();
				for (int j=0; j<i; j++){
					String zone_description = new String(descriptionJSONArray.getString(j).getBytes(), "UTF-8");
					if (zone_description != null && !"".equals(zone_description))
						description.add(zone_description);
				}
				zone.setDescription(description);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();				
			}
			
			zone.setStatus(status);
			zone.setNumberOfPage(numberOfPage);
			zone.setCreateDate(createDate);
			zone.setModifiedDate(modifiedDate);
			zone.setPublishDate(publishDate);
			// A missing or non-numeric ts leaves ts unset.
			try {
				zone.setTs(Long.valueOf(ts));
			} catch (Exception e) {
			}
			
		} else {
			if (cursor != null && !cursor.isClosed()) {
				LogUtil.println("retrieveDataFromDB(): cursor close");
				cursor.close();
			}
		}
		return zone;
	}

	/** Clear all cache */
	public void clearCachedData() {
		LogUtil.println("HomePageActivity.clearCachedData()");
		// Both tables are emptied, the whole storage folder removed and the four download flags
		// reset.
		boolean isDeleteZone = SQLiteManager.getInstance().delete("magazine", magazineSQLiteHelper, null, null);
		boolean isDeleteCelebrity = SQLiteManager.getInstance().delete("magazine_video", magazineSQLiteHelper, null, null);
		Log.i(LOG_TAG, "zone是否删除成功：" + isDeleteZone);
		Log.i(LOG_TAG, "cele是否删除成功：" + isDeleteCelebrity);
		IOManager.getInstance().removeFolder(IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER);
		SharedPreferenceUtil.setBoolean(SlidingActivity.this, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, "started_zone_download",
				false);
		SharedPreferenceUtil.setBoolean(SlidingActivity.this, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
				"started_celebrity_download", false);
		SharedPreferenceUtil.setBoolean(SlidingActivity.this, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
				"zone_download_flag", false);
		SharedPreferenceUtil.setBoolean(SlidingActivity.this, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME,
				"celebrity_download_flag", false);
	}

	/** Deletes every entry in the given cache folder except the one named after the kept issue. */
	public void clearCachedData(final String type, final String hold) {
		// Runs on its own thread, so the caller does not wait for the deletions.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String basePath = IOManager.EXTERNAL_DIRECTORY + "/" + IOManager.DEFAULT_STORAGE_FOLDER;
				// type may start and end with a slash; File collapses the doubled separators.
				File file = new File(basePath + "/" + type);
				if (file.exists()) {
					File files[] = file.listFiles();
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							File file2 = files[i];
							// Only the entry named exactly hold survives; files and folders alike
							// go to deleteDirectory.
							if (!file2.getName().equals(hold)) {
								boolean is = IOManager.getInstance().deleteDirectory(file2);
								Log.i(LOG_TAG, is + "删除了" + file2.getPath());
							}
						}
					}
				}

			}
		}).start();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume read its target_page extra.
		setIntent(intent);
	}
}
