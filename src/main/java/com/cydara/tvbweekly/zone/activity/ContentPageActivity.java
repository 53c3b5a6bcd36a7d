/*
 * Shows one issue's preview pages as zoomable full-page images, with a thumbnail strip in a
 * sliding drawer, left and right arrows and a mini popup ad overlay. Every page change goes
 * through requestImage, whether it comes from a fling, an arrow, a thumbnail click or a right
 * swipe on the ad overlay. requestImage shows a loading dialog, uses downCount to decide whether
 * to load an ad, updates currentPage, posts the download of the page image and pushes a
 * screen-open tag. A ReschedulableTimer hides the arrows and drawer after DISPLAY_TIMEOUT, and
 * taps or drawer use bring them back or restart it. onCreate must set issuePath and the views
 * through init() before onResume calls requestImage.
 */
package com.cydara.tvbweekly.zone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.adapter.ThumbnailAdapter;
import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.download.ImageDownloader;
import com.cydara.tvbweekly.zone.download.listener.OnImageDownload;
import com.cydara.tvbweekly.zone.download.manager.ImageDownloadManager;
import com.cydara.tvbweekly.zone.listener.MyOnWebViewTouchListener;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;
import com.cydara.tvbweekly.zone.view.ADRelativeLayout;
import com.cydara.tvbweekly.zone.view.ThumbnailGallery;
import com.cydara.util.common.CommonUtil;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.manager.NetworkConnectivityManager;
import com.cydara.util.timer.ReschedulableTimer;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.math.BigDecimal;

public class ContentPageActivity extends BaseZoneActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ThumbnailGallery.OnThumbnailItemSelectedListener,
		ThumbnailGallery.OnThumbnailScrollChangedListener,
		ImageDownloadManager.OnDownloadCompleteListener,
		ImageDownloadManager.OnNoSuchImageListener,
		ImageViewTouch.OnFlingListener, ImageViewTouch.OnSingleTapListener {

	/**
	 * Milliseconds the arrows and thumbnail drawer stay up after the last tap or drawer
	 * interaction before the timer hides them.
	 */
	public static final long DISPLAY_TIMEOUT = 8000l;

	private static final String LOG_TAG = "ContentPageActivity";

	/**
	 * Static, so its value outlives an instance; onCreate resets it to 1, onResume reloads it, and
	 * displayControlButtons passes it to showSwipe.
	 */
	private static int currentPage = 1;

	/**
	 * Folder the page and thumbnail downloads are stored under, built in onCreate as
	 * "preview/<imgDownloadTag>/<issueNumber>", for example "preview/celebrity/12".
	 */
	private String issuePath;

	/**
	 * Set when an ad click leaves the app, so the next onResume keeps the page on screen instead
	 * of reloading it, then clears it.
	 */
	private boolean isBackFromAd = false;

	private ImageView backButton = null;

	private ImageViewTouch touchImageView = null;

	private SlidingDrawer slidingDrawer = null;

	private ThumbnailGallery thumbnailGallery = null;

	private ThumbnailAdapter thumbnailAdapter = null;

	private TextView currentPageLabel = null;

	private ADRelativeLayout ad_layout = null;

	private RelativeLayout ad_layoutView = null;

	private String dtype = null;

	private Button swipeLeftButton = null;

	private Button swipeRightButton = null;

	private TextView error_message = null;

	private Handler updatePageNumberHandler = null;

	private ReschedulableTimer timer = null;

	/**
	 * Read from the intent extras; the value "celebrity" switches the header icon and the ad unit
	 * path.
	 */
	private String imgDownloadTag = "";

	private String issueNumber = null;

	private String issueName = null;

	/**
	 * Read from the intent extras; chooses which ZoneManager data set, ad config keys and tag
	 * fields are used.
	 */
	private int medle_tag = 0;

	/**
	 * Page-change counter that starts at 1 and is compared with the configured start and interval
	 * in requestImage to decide when a mini popup ad loads.
	 */
	private int downCount = 1;

	/**
	 * Last visibility passed to displayControlButtons; showSwipe reads it to decide whether any
	 * arrow may show.
	 */
	private int swipeVisible = View.VISIBLE;

	/**
	 * Screen height in pixels taken from the display metrics in onCreate; in this class it is only
	 * logged.
	 */
	public int h = 0;

	public int w = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_page_layout);

		// The launching intent must carry extras, since imgDownloadTag and medle_tag are read from
		// them without a check.
		Bundle bundle = this.getIntent().getExtras();
		imgDownloadTag = bundle.getString("imgDownloadTag");
		medle_tag = bundle.getInt("medle_tag");

		// issueNumber can come back null; onResume then finishes the activity instead of loading a
		// page.
		issueNumber = ZoneManager.getInstance().getLatestIssueNumber(medle_tag);
		if (ZoneManager.getInstance().getLatestZone(medle_tag) != null) {
			issueName = ZoneManager.getInstance().getLatestZone(medle_tag)
					.getIssueName();
		}

		// Built before init() and onResume, because every download that requestImage and
		// requestThumbnailImage start uses this path.
		issuePath = "preview" + "/" + imgDownloadTag + "/" + issueNumber;

		SlidingActivity.viewIndex = 3;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		h = dm.heightPixels;
		w = dm.widthPixels;

		if ("celebrity".equals(imgDownloadTag)) {
			ImageView headerIcon = (ImageView) findViewById(R.id.header_icon);
			headerIcon.setImageResource(R.drawable.celebrity_head);
		}

		// currentPage is static, so it is reset here to make each new screen open on page 1 rather
		// than on a page left by an earlier instance.
		currentPage = 1;

		init();

		// Sets the banner from the state at start; later changes arrive through networkHandler
		// once onResume registers it.
		if (this.isNetworkConnected()) {
			error_message.setVisibility(android.view.View.GONE);
		} else {
			error_message.setVisibility(android.view.View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, medle_tag + "==========onResume========="
				+ currentPage);
		// With no issue there is nothing to show, so the screen closes.
		if (issueNumber == null) {
			this.backToHomePage();
		} else {
			// A normal resume hides the controls and reloads currentPage. Because currentPage
			// already equals the page, downCount does not grow, so a resume alone never moves the
			// ad schedule forward.
			if (!isBackFromAd) {
				displayControlButtons(View.INVISIBLE);
				requestImage(currentPage);
			} else {
				isBackFromAd = false;
			}
		}

		// register network receiver
		NetworkConnectivityManager.getInstance().registerHandler(2,
				networkHandler);
	}

	@Override
	protected void onPause() {
		// unregister network receiver
		NetworkConnectivityManager.getInstance().unregisterHandler(2);

		super.onPause();
	}

	protected void init() {
		// Created here so onThumbnailScrollChanged can post label updates through it.
		this.updatePageNumberHandler = new Handler();

		// hide the controls after the display timeout
		this.timer = new ReschedulableTimer();
		// Scheduled once here. Later interactions only call reschedule, which pushes the hide back
		// by DISPLAY_TIMEOUT.
		this.timer.schedule(new Runnable() {
			@Override
			public void run() {
				displayControlButtons(View.INVISIBLE);
			}
		}, DISPLAY_TIMEOUT);

		this.initUIComponents();
	}

	protected void initUIComponents() {
		this.initHeaderUIComponents();
		this.initContentUIComponents();
		this.initThumbnailSlideshowUIComponents();
		this.initAD();
	}

	/**
	 * initialize ad component
	 */
	private void initAD() {
		ad_layout = (ADRelativeLayout) findViewById(R.id.content_page_ad_layout);
		ad_layoutView = (RelativeLayout) findViewById(R.id.preview_ad_view);
		// A right swipe on the ad overlay closes it and steps back one thumbnail position, as the
		// left arrow does. A left swipe only closes it.
		MyOnWebViewTouchListener myOnWebViewTouchListener = new MyOnWebViewTouchListener() {
			@Override
			public void onRight() {
				Log.i(LOG_TAG, "onRight");
				ad_layout.setVisibility(View.GONE);

				int currentPosition = thumbnailGallery
						.getSelectedItemPosition();

				if (currentPosition > 0) {
					Log.i(LOG_TAG, "\u5f80\u53f3\u6ed1\u52a8");

					int newPosition = currentPosition - 1;

					requestImage((Integer) thumbnailAdapter
							.getItem(newPosition));

					thumbnailGallery.setSelection(newPosition);
				}

			}

			@Override
			public void onLeft() {
				Log.i(LOG_TAG, "onLeft");
				ad_layout.setVisibility(View.GONE);
			}

		};
		// Alpha 100 out of 255 leaves the overlay background partly see-through over the page.
		ad_layout.getBackground().setAlpha(100);

		Log.i(LOG_TAG, "w:" + w + ",h:" + (h / 2));
		ad_layout.init(myOnWebViewTouchListener);

		// dtype is "tablet" when Util.getScreenSize reports at least 6.5, otherwise "phone". It is
		// sent only in the ad-failure tag.
		dtype = Util.getScreenSize(this) >= 6.5 ? "tablet" : "phone";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the screen without animation. Other keys return false
		// without calling super, so they are reported as not handled.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHomePage();
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	private void requestAd() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Gives an ad unit of "<AD_UNIT>/celebrity/minipopup" for the celebrity tag and
		// "<AD_UNIT>/zone/minipopup" for anything else.
		String s = imgDownloadTag.equals("celebrity") ? "celebrity" : "zone";
		String format_ad_str = "%s/%s/minipopup";
		String adunit = String.format(format_ad_str, URLConstants.AD_UNIT, s);

		// Each call builds a fresh view. It is added to the container only in onAdLoaded, so a
		// failed load never shows an empty overlay.
		final PublisherAdView adView = new PublisherAdView(this);
		adView.setAdSizes(CommonUtil.getAdSize(320, 365));
		adView.setAdUnitId(adunit);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// On failure the code is logged, the view is hidden, and a tag with status false
				// and total 0 is pushed.
				switch (errorCode) {
				case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
					System.out.println("MiniPopup---ERROR_CODE_INTERNAL_ERROR");
					break;
				case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
					System.out
							.println("MiniPopup---ERROR_CODE_INVALID_REQUEST");
					break;
				case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
					System.out.println("MiniPopup---ERROR_CODE_NETWORK_ERROR");
					break;
				case PublisherAdRequest.ERROR_CODE_NO_FILL:
					System.out.println("MiniPopup---ERROR_CODE_NO_FILL");
					break;
				}

				adView.setVisibility(View.GONE);

				TVBTagManager
						.pushTag(
								ContentPageActivity.this,
								DataLayer
										.mapOf("event", "apiResponse", "resID",
												"adAdMob", "type", "display",
												"label", "minipopup",
												"status", false, "total", 0,
												"adUnit",
												adView.getAdUnitId(),
												"adSize", adView.getAdSize(),
												"adCustParams",
												"adType=minipopup&dType="
														+ Util.getDeviceType(""),
												"adType", "minipopup", "dType",
												dtype));
				System.out
						.println("event=apiResponse,resId=adAdMob,type=display,label=minipopup,status=false,total=0,adUnit="
								+ adView.getAdUnitId()
								+ ",adSize="
								+ adView.getAdSize()
								+ ",adCustParams=adType=minipopup&dType="
								+ Util.getDeviceType("")
								+ ",adType=minipopup,dType="
								+ Util.getDeviceType(""));

				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				// Lets the next onResume skip reloading the page the user left from.
				isBackFromAd = true;
			}

			@Override
			public void onAdLoaded() {
				try {
					RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
							RelativeLayout.TRUE);
					adView.setLayoutParams(adViewLayoutParams);

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					try {
						display.getSize(size);
					} catch (NoSuchMethodError e) {
						// not available on older platforms
					}
					int screenWidth = size.x;
					int adViewWidth = adView.getAdSize().getWidthInPixels(
							ContentPageActivity.this);
					int adViewHeight = adView.getAdSize().getHeightInPixels(
							ContentPageActivity.this);

					// scale the ad to fill the screen width
					float scaleFactor = (float) screenWidth / (float) adViewWidth;
					adView.getLayoutParams().width = screenWidth;
					adView.getLayoutParams().height = (int) (scaleFactor * adViewHeight);

					try {
						adView.setScaleX(scaleFactor);
						adView.setScaleY(scaleFactor);
					} catch (NoSuchMethodError e) {
						// not available on older platforms
					}

					// The ad view is added and the overlay shown only here, after a successful
					// load. A success tag with total 1 follows.
					ad_layoutView.addView(adView);
					ad_layout.setVisibility(View.VISIBLE);

					TVBTagManager
							.pushTag(
									ContentPageActivity.this,
									DataLayer
											.mapOf("event", "apiResponse",
													"resID", "adAdMob", "type",
													"display", "label",
													"minipopup", "status",
													true, "total", 1, "adUnit",
													adView.getAdUnitId(),
													"adSize",
													adView.getAdSize(),
													"adCustParams",
													"adType=minipopup&dType="
															+ Util.getDeviceType(""),
													"adType", "minipopup",
													"dType",
													Util.getDeviceType("")));
					System.out
							.println("event=apiResponse,resId=adAdMob,type=display,label=minipopup,status=true,total=1,adUnit="
									+ adView.getAdUnitId()
									+ ",adSize="
									+ adView.getAdSize()
									+ ",adCustParams=adType=minipopup&dType="
									+ Util.getDeviceType("")
									+ ",adType=minipopup,dType="
									+ Util.getDeviceType(""));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Clears the previous ad view before loading, so the container holds at most the one this
		// call adds.
		ad_layoutView.removeAllViews();
		adView.loadAd(CommonUtil.getAdRequest("minipopup", this, adunit,
				adView.getAdSize().toString()));
	}

	private void initHeaderUIComponents() {
		error_message = (TextView) findViewById(R.id.error_message);
		this.backButton = (ImageView) this.findViewById(R.id.back_button);
		this.backButton.setOnClickListener(this);
	}

	private void initContentUIComponents() {
		this.touchImageView = (ImageViewTouch) this
				.findViewById(R.id.readr_page_imageview);
		this.touchImageView.setDoubleTapMaxZoomLevel(2);
		this.touchImageView.setButtonClickMaxZoomeLevel(4);
		this.touchImageView.setOnFlingListener(this);
		this.touchImageView.setOnSingleTapUpListener(this);

		this.swipeLeftButton = (Button) this
				.findViewById(R.id.content_page_swipe_left_button);
		this.swipeRightButton = (Button) this
				.findViewById(R.id.content_page_swipe_right_button);

		this.swipeLeftButton.setOnClickListener(this);
		this.swipeRightButton.setOnClickListener(this);
	}

	private void initThumbnailSlideshowUIComponents() {

		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// Integer division happens before the float conversion. For example, a height of 1921
		// gives 384, and the rounding step keeps that as a whole number of pixels.
		int height = display.getHeight();
		// the thumbnail drawer takes a fifth of the screen height
		BigDecimal bd;

		try {
			float v = height / 5;
			bd = new BigDecimal(v);
		} catch (Exception e) {
			bd = BigDecimal.ZERO;
		}

		// The pixel value set here is used both as the drawer's height and as the value given to
		// ThumbnailAdapter.
		int value = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, value);
		layoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		this.slidingDrawer = (SlidingDrawer) this
				.findViewById(R.id.sliding_drawer);

		this.slidingDrawer.setLayoutParams(layoutParams);

		// Every drawer drag, open, close and scroll restarts the hide timer, so the controls stay
		// up while the drawer is in use.
		this.slidingDrawer.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				timer.reschedule(DISPLAY_TIMEOUT);
				return false;
			}
		});
		this.slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {
						timer.reschedule(DISPLAY_TIMEOUT);
					}
				});
		this.slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				timer.reschedule(DISPLAY_TIMEOUT);
			}
		});
		this.slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			@Override
			public void onScrollEnded() {
				timer.reschedule(DISPLAY_TIMEOUT);
			}

			@Override
			public void onScrollStarted() {
				timer.reschedule(DISPLAY_TIMEOUT);
			}
		});

		// The adapter's items are page numbers from ZoneManager.getPages for this medle_tag.
		// Gallery positions are turned into pages through getItem.
		this.thumbnailAdapter = new ThumbnailAdapter(this, value,
				ZoneManager.getInstance().getPages(medle_tag));

		this.thumbnailGallery = (ThumbnailGallery) this
				.findViewById(R.id.thumbnail_gallery);

		this.thumbnailGallery.setOnItemClickListener(this);
		this.thumbnailGallery.setOnThumbnailItemSelectedListener(this);
		this.thumbnailGallery.setOnThumbnailScrollChangedListener(this);

		this.thumbnailGallery.setAdapter(this.thumbnailAdapter);

		this.currentPageLabel = (TextView) this
				.findViewById(R.id.thumbnail_current_page_label);
	}

	/**
	 * The arrows move the gallery selection by one position and request that position's page. The
	 * bounds checks keep the position between 0 and getCount() - 1, so nothing happens at either
	 * end.
	 */
	public void onClick(View sourceView) {
		if (sourceView.equals(this.backButton)) {
			this.backToHomePage();
		}
		// previous page
		else if (sourceView.equals(this.swipeLeftButton)) {
			int currentPosition = this.thumbnailGallery
					.getSelectedItemPosition();

			if (currentPosition > 0) {
				Log.i(LOG_TAG, "\u5f80\u53f3\u6ed1\u52a8");

				int newPosition = currentPosition - 1;

				requestImage((Integer) this.thumbnailAdapter
						.getItem(newPosition));

				this.thumbnailGallery.setSelection(newPosition);
			}
		}
		// next page
		else if (sourceView.equals(this.swipeRightButton)) {
			int currentPosition = this.thumbnailGallery
					.getSelectedItemPosition();

			if (currentPosition < this.thumbnailAdapter.getCount() - 1) {
				Log.i(LOG_TAG, "\u5f80\u5de6\u6ed1\u52a8");

				int newPosition = currentPosition + 1;

				requestImage((Integer) this.thumbnailAdapter
						.getItem(newPosition));

				this.thumbnailGallery.setSelection(newPosition);
			}
		}
	}

	/**
	 * Arrow visibility depends on the page number, not the gallery position.
	 */
	private void showSwipe(int page) {
		Log.i(LOG_TAG, swipeVisible + ":swipeVisible" + ",showSwipe:" + page);
		// swipeVisible holds a View visibility, so the arrows show only while the controls are
		// visible. Page 1 is checked first, so on page 1 the right arrow
		// always shows.
		if (swipeVisible == View.VISIBLE) {
			if (page == 1) {
				swipeLeftButton.setVisibility(View.GONE);
				swipeRightButton.setVisibility(View.VISIBLE);
			} else if (page == ZoneManager.getInstance().getLatestPageNumber(
					medle_tag)) {
				// On the latest page number only the left arrow shows.
				swipeLeftButton.setVisibility(View.VISIBLE);
				swipeRightButton.setVisibility(View.GONE);
			} else {
				swipeLeftButton.setVisibility(View.VISIBLE);
				swipeRightButton.setVisibility(View.VISIBLE);
			}
		} else {
			swipeLeftButton.setVisibility(View.GONE);
			swipeRightButton.setVisibility(View.GONE);
		}

	}

	private void backToHomePage() {
		this.finish();
		// Passing 0 and 0 turns off the exit transition animation.
		this.overridePendingTransition(0, 0);
	}
	
	/**
	 * The no-network and allow-3G dialogs are fields inherited from the base activity. A positive
	 * answer on the first, or a negative answer on the second, switches to SlidingActivity.
	 */
	public void onClick(DialogInterface dialog, int id) {
		super.onClick(dialog, id);
		if (dialog.equals(this.noNetworkConnectionDialog)) {
			if (id == DialogInterface.BUTTON_POSITIVE) {
				CommonUtil.switchActivity(this, SlidingActivity.class, 0x00008000);
			}
		} else if (dialog.equals(this.allowUse3GDialog)) {
			if (id == DialogInterface.BUTTON_NEGATIVE) {
				CommonUtil.switchActivity(this, SlidingActivity.class, 0x00008000);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		LogUtil.println("ContentPageActivity.onItemClick()");

		// The clicked position is mapped to its page number and loaded. The gallery selection is
		// not set here.
		this.requestImage((Integer) this.thumbnailAdapter.getItem(position));
	}

	public void onThumbnailScrollChanged(AdapterView<?> parent, View view,
			final int position, long id) {
		LogUtil.println("ContentPageActivity.onThumbnailScrollChanged()");

		// The label reads "page/count", for example "3/20" when position 2 holds page 3 of 20
		// items. It is posted through the handler so the text changes on its looper.
		this.updatePageNumberHandler.post(new Runnable() {
			@Override
			public void run() {
				String page = thumbnailAdapter.getItem(position) + "/" + thumbnailAdapter.getCount();
				currentPageLabel.setText(page);
			}
		});

		this.timer.reschedule(ContentPageActivity.DISPLAY_TIMEOUT);
	}

	public void onThumbnailItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

		LogUtil.println("ContentPageActivity.onThumbnailItemSelected()");

		// Walks only the visible gallery children. For example, with first visible 4 and last
		// visible 7, index runs 0 to 3 for positions 4 to 7, and getChildAt(index) matches each
		// position because child indexes start at the first visible item.
		for (int index = 0; index <= this.thumbnailGallery
				.getLastVisiblePosition()
				- this.thumbnailGallery.getFirstVisiblePosition(); index++) {

			int currentIndex = this.thumbnailGallery.getFirstVisiblePosition()
					+ index;

			LogUtil.println(this.getClass().getName()
					+ ".onThumbnailItemSelected() currentIndex = "
					+ currentIndex);

			// Adapter items are page numbers, not positions, so the item is read instead of
			// using the index.
			int currentImagePosition = (Integer) this.thumbnailAdapter
					.getItem(currentIndex);

			LogUtil.println(this.getClass().getName()
					+ ".onThumbnailItemSelected() currentImagePosition = "
					+ currentImagePosition);

			this.requestThumbnailImage(currentImagePosition,
					(ImageView) parent.getChildAt(index).findViewById(
							R.id.preview_image));
		}
	}

	/**
	 * Goes through runOnUiThread so the timer callback and UI events can both call it.
	 */
	private void displayControlButtons(final int visibility) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(LOG_TAG, "visibility\uff1a" + visibility);
				// Stored before showSwipe runs, because showSwipe reads swipeVisible to choose
				// which arrows show.
				swipeVisible = visibility;
				showSwipe(currentPage);
				// The drawer takes the same visibility. INVISIBLE keeps its layout space while
				// hidden.
				slidingDrawer.setVisibility(visibility);
			}
		});
	}

	@Override
	public void onSingleTap() {
		displayControlButtons(View.VISIBLE);
		timer.reschedule(DISPLAY_TIMEOUT);
	}

	@Override
	public void onFling(ImageViewTouch.OnFlingListener.Direction direction) {
		// TO_LEFT moves to the next position and TO_RIGHT to the previous one, with the same end
		// checks as the arrow buttons.
		int currentPosition = thumbnailGallery.getSelectedItemPosition();

		if (ImageViewTouch.OnFlingListener.Direction.TO_LEFT == direction) {
			if (currentPosition < thumbnailAdapter.getCount() - 1) {
				Log.i(LOG_TAG, "\u5f80\u5de6\u6ed1\u52a8");

				int newPosition = currentPosition + 1;

				requestImage((Integer) thumbnailAdapter.getItem(newPosition));

				thumbnailGallery.setSelection(newPosition);
			}
		} else if (ImageViewTouch.OnFlingListener.Direction.TO_RIGHT == direction) {
			if (currentPosition > 0) {
				Log.i(LOG_TAG, "\u5f80\u53f3\u6ed1\u52a8");

				int newPosition = currentPosition - 1;

				requestImage((Integer) thumbnailAdapter.getItem(newPosition));

				thumbnailGallery.setSelection(newPosition);
			}
		}
	}

	public void requestThumbnailImage(int page, final ImageView imageView) {

		LogUtil.println(this.getClass().getName()
				+ ".requestThumbnailImage() page = " + page);

		// The handler is bound to the calling thread's looper, so the download starts after the
		// current callback returns.
		Handler handler = new Handler();

		final int finalPage = page;

		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(LOG_TAG, "\u4e0b\u8f7d\u5c0f\u56fe\u6807");
				// A thumbnail of page 5 is requested as "s_5.jpg", and the full page as "5.jpg".
				// Both are stored under issuePath.
				String url = "s_%s.jpg";

				downloadImg(ZoneManager.getInstance().getURL(
						String.format(url, finalPage), medle_tag), issuePath,
						new OnImageDownload() {
							@Override
							public void onDownloadSucc(boolean succ,
									boolean isDown) {
								// The flag-based callback only closes the loading dialog and
								// leaves the image as it is.
								dismissLoadingDialog();
							}

							@Override
							public void onDownloadSucc(Bitmap mBitmap) {
								// A null bitmap gets the generic drawable as a placeholder, so a
								// missing thumbnail is never left blank.
								if (mBitmap != null) {
									imageView.setImageBitmap(mBitmap);
								} else {
									Bitmap loadedBitmap = BitmapFactory
											.decodeResource(
													getResources(),
													R.drawable.generic);

									imageView
											.setImageBitmap(loadedBitmap);
								}

								dismissLoadingDialog();
							}
						});

			}
		});
	}

	public void requestImage(int page) {

		// Closing before opening leaves at most one loading dialog up at a time.
		dismissLoadingDialog();
		displayLoadingDialog(this);
		showSwipe(page);

		// Defaults 2 and 3 apply only when medle_tag is neither tag. Otherwise the config values
		// are used, with 9 and 10 as fallbacks. With 9 and 10, the check sees downCount 9, 19, 29
		// and so on. Because downCount starts at 1 and grows after the check, these are the 9th,
		// 19th and 29th page changes.
		int start = 2;
		int interval = 3;

		if (medle_tag == ZoneManager.MEDLE_ZONE_TAG) {
			start = ZoneManager.getInstance().getAdConfig(
					"minipopup_zone_every_n_start", 9);
			interval = ZoneManager.getInstance().getAdConfig(
					"minipopup_zone_every_n_interval", 10);
		} else if (medle_tag == ZoneManager.MEDLE_CELEBRITY_TAG) {
			start = ZoneManager.getInstance().getAdConfig(
					"minipopup_celebrity_every_n_start", 9);
			interval = ZoneManager.getInstance().getAdConfig(
					"minipopup_celebrity_every_n_interval", 10);
		}

		// show the mini popup ad on the start page view and every interval views after it
		if ((downCount == start)
				|| ((downCount - start) % interval == 0 && downCount > start)) {
			// The ad loads for this page view.
			requestAd();
			// After 1000 the counter is set back to the interval, which keeps it bounded; this
			// happens only on a request that loaded an ad.
			if (downCount > 1000) {
				downCount = interval;
			}
		} else {
			// Hides any overlay left from an earlier ad when this view gets none.
			ad_layout.setVisibility(View.GONE);
		}

		// Reloading the page already shown, as onResume does, does not count as a page change.
		if (currentPage != page) {
			downCount++;
		}

		currentPage = page;

		Handler handler = new Handler();

		final int finalPage = page;

		handler.post(new Runnable() {

			@Override
			public void run() {
				Log.i(LOG_TAG, "\u4e0b\u8f7d\u5927\u56fe\u6807");
				// The full page is requested as "<page>.jpg", resolved by ZoneManager for this
				// medle_tag.
				String url = ZoneManager.getInstance().getURL(
						String.valueOf(finalPage) + ".jpg", medle_tag);

				downloadImg(url, issuePath, new OnImageDownload() {

					@Override
					public void onDownloadSucc(boolean succ, boolean isDown) {
						dismissLoadingDialog();
					}

					@Override
					public void onDownloadSucc(Bitmap mBitmap) {
						// A null bitmap shows the generic drawable instead of leaving the previous
						// page on screen.
						if (mBitmap != null) {
							touchImageView.setImageBitmap(mBitmap);
						} else {
							Bitmap loadedBitmap = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.generic);

							touchImageView.setImageBitmap(loadedBitmap);
						}

						dismissLoadingDialog();
					}

				});
			}
		});

		// The screen tag uses "zone/<issue>/<page>" and puts the literal string "null" in the
		// celebrity fields. The else branch fills the celebrity fields and sets the zone fields to
		// "null".
		if (medle_tag == ZoneManager.MEDLE_ZONE_TAG) {
			TVBTagManager.pushTag(this, DataLayer.mapOf("event", "scnOpen",
					"scnName", "zone/" + issueNumber + "/" + currentPage,
					"zoneLabel", issueName, "zoneID", issueNumber,
					"celebrityLabel", "null", "celebrityID", "null"));

			System.out.println("event" + "scnOpen" + "scnName" + "zone/"
					+ issueNumber + "/" + currentPage + "zoneLabel" + issueName
					+ "zoneID" + issueNumber);

		} else {
			TVBTagManager.pushTag(this, DataLayer.mapOf("event", "scnOpen",
					"scnName", "celebrity/" + issueNumber + "/" + currentPage,
					"zoneLabel", "null", "zoneID", "null", "celebrityLabel",
					issueName, "celebrityID", issueNumber));

			System.out
					.println("event" + "scnOpen" + "scnName" + "celebrity/"
							+ issueNumber + "/" + currentPage
							+ "celebrityLabel" + issueName + "celebrityID"
							+ issueNumber);
		}
	}

	/**
	 * Only the large page type is handled. Zoom is turned off while the page image is missing, and
	 * thumbnails are ignored.
	 */
	public void onNoSuchImage(ImageDownloader.Type type) {
		if (ImageDownloader.Type.LARGE.equals(type)) {
			this.touchImageView.setScaleEnabled(false);

			this.dismissLoadingDialog();
		}
	}

	/**
	 * Zoom is turned back on once a large page has loaded. System.gc only asks the runtime to
	 * reclaim memory after the large bitmap load.
	 */
	public void onDownloadComplete(ImageDownloader.Type type) {
		if (ImageDownloader.Type.LARGE.equals(type)) {
			this.touchImageView.setScaleEnabled(true);
			this.dismissLoadingDialog();

			System.gc();
		}
	}

	/**
	 * NetworkConnectivityManager calls this while it is registered between onResume and onPause.
	 * It reads the manager's current state rather than the message, and any state other than the
	 * two checked leaves the banner unchanged.
	 */
	private Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NetworkConnectivityManager.State state = NetworkConnectivityManager.getInstance().getState();

			if (state == NetworkConnectivityManager.State.CONNECTED) {
				Log.i(LOG_TAG, "==========State.CONNECTED=========");
				error_message.setVisibility(android.view.View.GONE);

			} else if (state == NetworkConnectivityManager.State.NOT_CONNECTED) {
				error_message.setVisibility(android.view.View.VISIBLE);
				Log.i(LOG_TAG, "==========State.NOT_CONNECTED=========");
			}
		}
	};
}
