/*
 * Shows a list of video thumbnails with banner ads mixed in, filled either from the ZoneManager
 * cache after a network request or, when offline, from videos stored in the local database. The
 * constructor builds the list and gives SlidingActivity a Handler through updateUi, which routes
 * network messages to it. On "no network" that handler shows the error text and loads stored
 * videos through selectVideos. On "connected" it hides the text and posts to loadDataHandler,
 * whose listener fills the adapter once the activity reports a network list request, and otherwise
 * polls once a second. getConvertedListItems turns videos into thumbnail items plus ad items, and
 * a clicked item opens VideoActivity after a 3G check.
 */
package com.cydara.tvbweekly.zone.page;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.activity.VideoActivity;
import com.cydara.tvbweekly.zone.adapter.MovieItemAdapter;
import com.cydara.tvbweekly.zone.adapter.MovieItemAdapter.ItemType;
import com.cydara.tvbweekly.zone.adapter.MovieItemAdapter.ListItem;
import com.cydara.tvbweekly.zone.adapter.MovieItemAdapter.OnClickMovieItemListener;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.handler.OnReceiveLatestIssueHandler;
import com.cydara.tvbweekly.zone.api.listener.OnReceiveLatestIssueListener;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.sqlite.interfaces.TableSelector;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;
import com.cydara.util.common.CommonUtil;
import com.cydara.util.debug.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BasePage for the page lifecycle and is passed to MovieItemAdapter as the listener
 * that receives item clicks.
 */
public class MoviePage implements BasePage, OnClickMovieItemListener {
	public static final String LOG_TAG = "MoviePage";
	
	/**
	 * Has a %s slot for the ad type; getBannerAdListItem builds the same "/video/" unit path by
	 * concatenation instead.
	 */
	public static final String BANNER_ADUNIT_TEMPLATE = URLConstants.AD_UNIT + "/video/%s";
	/**
	 * The three sizes are offered together through setAdSizes, and onAdLoaded then rescales
	 * whichever one loaded to the screen width.
	 */
	public static final AdSize BANNER_AD_SIZE_1 = new AdSize(320, 150);
	public static final AdSize BANNER_AD_SIZE_2 = new AdSize(320, 100);
	public static final AdSize BANNER_AD_SIZE_3 = new AdSize(320, 50);
	
	
	// 緩存路徑
	public final static String DOWNLOAD_FLAG = "/home/recreationMovie/";
	// activity标识
	public static final byte ACTIVITY_FLAG = 3;
	private SlidingActivity slidingActivity = null;
	
	// video页面TAB布局
	private View view = null;
	// video页面listView
	private ListView listView = null;
	// video适配器
	private MovieItemAdapter adapter = null;
	
	// video页面错误显示
	private TextView errorMessageText = null;

	/**
	 * Counts one-second polls in loadDataHandler's listener; it runs from 0 to 10 and is then
	 * reset to 0.
	 */
	private int timeOut = 0;
	private boolean connectAgain = true;

	
	/**
	 * Field initializers, including loadDataHandler, run before this body, so the handler set up
	 * in onCreateView can already post to it.
	 */
	public MoviePage(SlidingActivity slidingActivity, View view) {
		this.slidingActivity = slidingActivity;
		this.view = view;
		// Both fields must be assigned before this call, because onCreateView reads
		// slidingActivity and view.
		onCreateView();
	}
	
	/**
	 * 初始化
	 */
	@Override
	public void onCreateView() {
		// The screen width in pixels is passed to the adapter, which gets no other size
		// information from this page.
		DisplayMetrics dm = new DisplayMetrics();
		Display display = slidingActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		
		listView = (ListView)view.findViewById(R.id.videolist);
		adapter = new MovieItemAdapter(slidingActivity, this, dm.widthPixels);
		listView.setAdapter(adapter);
		errorMessageText = (TextView)view.findViewById(R.id.video_page_error_message);
		
		// ACTIVITY_FLAG is the key under which the activity keeps this Handler. The no-argument
		// Handler binds to the Looper of the thread that runs onCreateView.
		slidingActivity.updateUi(ACTIVITY_FLAG, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1: // 没有网络连接
					LogUtil.d(LOG_TAG, "没有网络连接了");
					connectAgain = false ;
					notNetwork();
					break;
				// Unlike cases 1 and 2, this case checks the connection itself and picks the
				// online or offline path from the result.
				case 5: // 网络状态变化
					if (slidingActivity.isNetworkConnected()) {
						showErrorMessage(View.GONE);
						// Posts an empty message to loadDataHandler, the handler built with the
						// listener further down.
						loadDataHandler.sendMessage(loadDataHandler.obtainMessage());
					} else {
						notNetwork();
					}
					break;
				case 2: // 网络已连接
					LogUtil.d(LOG_TAG, "连接网络了");
					connectAgain = false ;
					showErrorMessage(View.GONE);
					loadDataHandler.sendMessage(loadDataHandler.obtainMessage());
					break;
				}
			}
		});
	}

	@Override
	public void initcoverUI() {
	}
	
	@Override
	public void onLeave() {
		//将缩略图列表滚到顶部，下次进入movie页时缩略图从顶部开始显示
		listView.smoothScrollToPosition(0);
	}
	
	/**
	 * The error text stays visible here, and the list is filled from the database rows stored for
	 * the issue number saved in preferences under "video_issue_number", or for "" if none is
	 * saved.
	 */
	private void notNetwork() {
		showErrorMessage(View.VISIBLE);
		//通知将数据库视频数据加载到缩略图列表中
		String issueNumber = PreferenceManager.getDefaultSharedPreferences(slidingActivity).getString("video_issue_number", "");
		slidingActivity.selectVideos(issueNumber, new TableSelector() {
			@Override
			public void onSelectedTable(Cursor cursor) {
				List<Video> videos = new ArrayList<Video>();
				if (cursor != null) {
		            Log.i(LOG_TAG, "notNetwork:" + cursor.getCount());
		            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is
		            // skipped and videos stays empty.
		            cursor.moveToFirst();
		            while (!cursor.isAfterLast()) {
		                Video video = new Video();
		                String id = cursor.getString(cursor.getColumnIndex("id"));
		                String duration = cursor.getString(cursor.getColumnIndex("duration"));
		                String title = cursor.getString(cursor.getColumnIndex("title"));
		                String status = cursor.getString(cursor.getColumnIndex("status"));
		                String sdVideo = cursor.getString(cursor.getColumnIndex("sdVideo"));
		                String hdVideo = cursor.getString(cursor.getColumnIndex("hdVideo"));
		                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
		                String modifiedDate = cursor.getString(cursor.getColumnIndex("modified_date"));
		                String publishDate = cursor.getString(cursor.getColumnIndex("publish_date"));
		                video.setId(id);
		                video.setDuration(duration);
		                video.setTitle(title);
		                video.setStatus(status);
		                video.setSdVideo(sdVideo);
		                video.setHdVideo(hdVideo);
		                video.setCreateDate(createDate);
		                video.setModifiedDate(modifiedDate);
		                video.setPublishDate(publishDate);
		                
		                videos.add(video);
		                
		                cursor.moveToNext();
		            }
		        }
				
				// Stored rows also replace the ZoneManager cache, so later reads of
				// getLatestVideos return this offline list.
				if (videos.size() > 0) {
					//更新資料到缓存中
					ZoneManager.getInstance().setLatestVideos(videos);
					
					//更新UI
					adapter.updateDataset(getConvertedListItems(videos));
				} else {
					// With no stored videos, the visible error text is switched to the second
					// no-network message, and the list is left as it was.
					errorMessageText.setText(R.string.warning_no_network_message_2);
				}
				
				// The callback closes the cursor itself once every row has been read.
				if (cursor != null && !cursor.isClosed()) {
					LogUtil.println("retrieveDataFromDB(): cursor close");
		            cursor.close();
		        }
			}
		});
	}
	
	// 网络管理
	private OnReceiveLatestIssueHandler loadDataHandler = new OnReceiveLatestIssueHandler(new OnReceiveLatestIssueListener(){
		@Override
		public void onReceiveLatestIssue(int errorState) {
			// Only when the activity has flagged a network list request is the list built from the
			// cache and the loading dialog dismissed.
			if (slidingActivity != null && slidingActivity.isNetworkVideoListRequest) { //网络API请求视频列表时返回
				// 更新缩略图
				adapter.updateDataset(getConvertedListItems(ZoneManager.getInstance().getLatestVideos()));
				
				slidingActivity.dismissLoadingDialog();
			} else { //网络恢复时
				// 每秒重试一次，超过10次后重新请求视频列表
				if(timeOut < 10) {
					timeOut ++;
					// Schedules a what=1 message one second later on the same handler to keep the
					// loop going.
					loadDataHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					if (slidingActivity != null) {
						slidingActivity.requestLatestVideoList();
					}
					// The count starts again, and polling goes on until the list has arrived.
					timeOut = 0;
					loadDataHandler.sendEmptyMessageDelayed(1, 1000);
				}
				connectAgain = true;
			}
		}
	});
	
	/**
	 * 显示错误页面，并相应移动视频列表位置
	 * @param value 错误页面的可见性
	 */
	private void showErrorMessage(int value) {
		// listView must sit inside a RelativeLayout, or this cast throws ClassCastException.
		RelativeLayout.LayoutParams loLayoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		
		if (value == View.INVISIBLE || value == View.GONE) { //错误页面不显示时
			errorMessageText.setVisibility(value);
			loLayoutParams.topMargin = 10;
		
		} else if (value == View.VISIBLE) { //错误页面显示时
			errorMessageText.setVisibility(value);
			// The margin is h / 27 with integer division, so for example 1920 gives 71.
			loLayoutParams.topMargin = slidingActivity.h / 27; //调整高度以适应错误页面
			
		}
		// Any other visibility value leaves the text and margin unchanged, but the params are
		// still set again.
		listView.setLayoutParams(loLayoutParams);
	}
	
	
	/**
	 * 加上广告，再转型为适用于adapter的实体列表
	 */
	private synchronized ArrayList<ListItem> getConvertedListItems(List<Video> videos){
		// A null or empty list returns null rather than an empty list, and no ads are added.
		ArrayList<ListItem> listItems = null;
		
		if (videos != null && !videos.isEmpty()) {
			listItems = new ArrayList<ListItem>();
			
			//影片
			int index = 0;
			for (Video video : videos) {
				listItems.add(new ListItem(ItemType.THUMBNAIL, video, index));
				index++;
			}
			
			//广告
			int startPosition = ZoneManager.getInstance().getAdConfig(
					"banner_video_every_n_start", 1);
			int interval = ZoneManager.getInstance().getAdConfig(
					"banner_video_every_n_interval", 5);
			int max = ZoneManager.getInstance().getAdConfig(
					"banner_video_max", 3);
			
			// Ad i goes to startPosition + i*interval + i, where the extra +i counts the ads
			// already inserted. With the defaults 1, 5 and 3 and ten videos, ads land at rows 1
			// and 7. The third target, 13, exceeds the size of 12, so that ad is appended. The
			// names cycle banner1, banner2, banner3, banner0, because (i+1)%3.5 truncates.
			for (int i = 0; i < max; i++) {
				//位置超出列表长度时，广告加到列表末尾
				if (listItems.size() < startPosition + i * interval + i) {
					listItems.add(listItems.size(), getBannerAdListItem("banner"+(int)((i+1)%3.5)));
				} else {
					listItems.add(startPosition + i * interval + i, getBannerAdListItem("banner"+(int)((i+1)%3.5)));
				}
			}
		}
		
		connectAgain = true;
		
		
		return listItems;
	}
	
	
	/**
	 * The view starts hidden and only its listener shows it. The request is built here but not
	 * sent; it travels inside the ListItem together with the view.
	 */
	private ListItem getBannerAdListItem(String adtype) {
		PublisherAdView adView = new PublisherAdView(slidingActivity);
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.setAdSizes(BANNER_AD_SIZE_1, BANNER_AD_SIZE_2, BANNER_AD_SIZE_3);
		adView.setAdUnitId(URLConstants.AD_UNIT + "/video/" + adtype);
		adView.setAdListener(getFitPhoneSizeAdListener(adView, adtype));
		adView.setVisibility(View.GONE);
		
		PublisherAdRequest adRequest = CommonUtil.getAdRequest(adtype, slidingActivity, adView.getAdUnitId(), adView.getAdSize().toString());
		
		return new ListItem(ItemType.BANNER_AD, adView, adRequest);
	}
	

	
	/**
	 * On failure, the listener logs and tags status false and total 0, and keeps the view hidden.
	 * On success, it resizes the ad, shows it and tags status true and total 1.
	 */
	private AdListener getFitPhoneSizeAdListener(final PublisherAdView adView, final String adtype) {
		return new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					System.out.println("Banner---ERROR_CODE_INTERNAL_ERROR");
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					System.out.println("Banner---ERROR_CODE_INVALID_REQUEST");
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					System.out.println("Banner---ERROR_CODE_NETWORK_ERROR");
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					System.out.println("Banner---ERROR_CODE_NO_FILL");
					break;
				}
				
				TVBTagManager.pushTag(slidingActivity, 
						DataLayer.mapOf(
								"event", "apiResponse",
								"resID", "adAdMob",
								"type", "display",
								"label", "banner",
								"status", false,
								"total", 0,
								"adUnit", adView.getAdUnitId(),
								"adSize", adView.getAdSize(),
								"adCustParams",
								"adType=" + adtype + "&dType=" + Util.getDeviceType(""),
								"adType", adtype,
								"dType", Util.getDeviceType("")
								));
				
				System.out.println("event=apiResponse,resId=adAdMob,type=display,label=banner,status=false,total=0,adUnit="
						+ adView.getAdUnitId()
						+ ",adSize=" + adView.getAdSize()
						+ ",adCustParams=adType=" + adtype
						+ "&dType=" + Util.getDeviceType("")
						+ ",adType=" + adtype
						+ ",dType=" + Util.getDeviceType(""));
				
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				try {
					DisplayMetrics dm = new DisplayMetrics();
					Display display = slidingActivity.getWindowManager().getDefaultDisplay();
					display.getMetrics(dm);
					
					AdSize adsize = adView.getAdSize();
					// The width is in dp: the screen pixels minus a 20dp margin, divided by
					// density and floored. For example, 1080 px at density 3 gives (1080 - 60) / 3
					// = 340.
					int width = (int) Math.floor((dm.widthPixels - CommonUtil.ConvertDipsToPx(slidingActivity, 20.0F)) / slidingActivity.getResources().getDisplayMetrics().density);
					// The product and division are int arithmetic before ceil, so a 320x150 ad at
					// width 340 gets 150*340/320 = 159.
					int height = (int) Math.ceil(adsize.getHeight() * width / adsize.getWidth());
					// Replaces the offered sizes with a single size that keeps the loaded ad's
					// aspect ratio across the available width.
					adView.setAdSizes(new AdSize(width, height));
					
					adView.setVisibility(View.VISIBLE);
					
					TVBTagManager.pushTag(slidingActivity, 
							DataLayer.mapOf(
									"event", "apiResponse",
									"resID", "adAdMob",
									"type", "display",
									"label", "banner",
									"status", true,
									"total", 1,
									"adUnit", adView.getAdUnitId(),
									"adSize", adView.getAdSize(),
									"adCustParams",
									"adType=" + adtype + "&dType=" + Util.getDeviceType(""),
									"adType", adtype,
									"dType", Util.getDeviceType("")
									));
					
					System.out.println("event=apiResponse,resId=adAdMob,type=display,label=banner,status=true,total=1,adUnit="
							+ adView.getAdUnitId()
							+ ",adSize=" + adView.getAdSize()
							+ ",adCustParams=adType=" + adtype
							+ "&dType=" + Util.getDeviceType("")
							+ ",adType=" + adtype
							+ ",dType=" + Util.getDeviceType(""));
					
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
        };
	}
	

	
	

	/**
	 * 启动视频详细页面
	 */
	@Override
	public void onClickMovieItem(Object... params) {
		// params must hold the Integer index first and the Video second, and nothing happens when
		// the device is offline.
		if (params != null) {
			final int index = (Integer)params[0];
			final Video video = (Video)params[1];

			if(slidingActivity.isNetworkConnected()) {
				// The handler pushes the click tag, sets the static picNo, fromBackBtn and
				// videoInfo fields on Util to match the intent's picNo extra, and then starts
				// VideoActivity.
				Handler networkHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						TVBTagManager.pushTag(slidingActivity, 
								DataLayer.mapOf(
										"event", "btnClick",
										"resID", "video",
										"type", "evideo",
										"label", video.getTitle(),
										"ID", video.getId()
										));
						
						Util.picNo = index;
						Util.fromBackBtn = false;
						Util.videoInfo = null;

						Intent myIntent = new Intent(slidingActivity, VideoActivity.class);
						myIntent.putExtra("picNo", index);
						myIntent.putExtra("category", "videodetail");
						myIntent.putExtra("display_name", "播放测试视频");
						slidingActivity.setIsBackFromInAppActivity(true);
						slidingActivity.startActivity(myIntent);
					}
				};
				
				// The handler runs at once when not on 3G or when 3G downloads are allowed.
				// Otherwise it is handed to the confirmation dialog.
				if (!slidingActivity.isUsing3G() || slidingActivity.isAllow3GDownload()) {
					// The connection is checked a second time right before the message is sent.
					if (slidingActivity.isNetworkConnected()) {
						networkHandler.sendMessage(networkHandler.obtainMessage());
					}
				} else {
					slidingActivity.showConfirmAllowUse3GDialog(networkHandler);
				}
			}
		}
	}
}
