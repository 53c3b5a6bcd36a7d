/*
 * Builds and shows ad-manager banner views for subclasses, which supply a screen-size cutoff and
 * may set networkId and adSite. Path parts become an ad unit id, ContentValues become network
 * extras on a request, and a PublisherAdView is then created or configured and asked to load that
 * request. prepareAdView keeps the view hidden until its listener resizes it to full screen width
 * on load, and leaves it hidden on failure. show swaps a container's content for the new view
 * after destroying the first old child.
 */
package com.cydara.tvbweekly.zone.ads;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class PlayServiceAdHelper {
	public final static String TAG = PlayServiceAdHelper.class.getSimpleName();

	/**
	 * Each constant carries a lowercase string returned by getValue.
	 */
	public enum AdType {
		AFTER_VOTE("aftervote"), 
		BANNER("banner"), 
		HEAD_SHOT("headshot"), 
		MID_FRONT("midfront"), 
		OVERLAY("overlay"), 
		SPLASH("splash");

		private String value = null;

		private AdType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum DeviceType {
		PHONE("phone"), 
		TABLET("tablet");

		private String value = null;

		private DeviceType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * These start as 0 and null; the getters below return them as they are.
	 */
	protected int networkId = 0;
	protected String adSite = null;

	protected int getNetworkId() {
		return networkId;
	}

	protected String getAdSite() {
		return adSite;
	}

	/**
	 * Whole-inch diagonal at or above which getDeviceType reports TABLET.
	 */
	protected abstract int getScreenSizeCutoff();

	public DeviceType getDeviceType(Context context) {
		// Uses the truncated diagonal, so a 7.9-inch screen counts as 7: a cutoff of 7 gives
		// TABLET, a cutoff of 8 gives PHONE.
		return getScreenSize(context) >= getScreenSizeCutoff() ? DeviceType.TABLET
				: DeviceType.PHONE;
	}

	protected int getScreenSize(Context context) {
		int size = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			// Pixels divided by dots per inch give physical inches on each axis; for example,
			// 1080x1920 at 480 dpi gives 2.25 by 4.0.
			float width = dm.widthPixels / dm.xdpi;
			float height = dm.heightPixels / dm.ydpi;

			// diagonal in inches
			double screenSize = Math.sqrt(Math.pow(width, 2)
					+ Math.pow(height, 2));
			// Truncates toward zero, so the 4.59-inch example above becomes 4; any failure leaves
			// 0, which is below any positive cutoff.
			size = Double.valueOf(screenSize).intValue();
		} catch (Throwable tw) {
		}
		return size;
	}

	public static AdSize reAdSize(Activity activity, AdSize originAdSize) {

		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = activity.getResources().getDisplayMetrics().density;

		// Screen width in dp, rounded down; for example, 1080 px at density 3 gives 360.
		int width = (int) Math.floor(outMetrics.widthPixels / density);
		// Keeps the original aspect ratio and rounds up; a 320x50 ad on a 360 dp screen gives
		// 360*50/320 = 56.25, so the height is 57.
		int height = (int) Math.ceil((width * originAdSize.getHeight())
				/ (double) originAdSize.getWidth());
		return new AdSize(width, height);
	}

	/**
	 * Joins the non-null params, each prefixed with File.separator, so ("a", null, "b") gives
	 * "/a/b"; a null or empty params array gives "".
	 */
	protected String getAdUnitId(Object... params) {
		StringBuffer adUnit = new StringBuffer();

		if (params != null) {
			for (Object param : params) {
				if (param != null) {
					adUnit.append(File.separator + param);
				}
			}
		}
		return adUnit.toString();
	}

	protected PublisherAdRequest getPublisherAdRequest(AdMobExtras extras) {
		return new PublisherAdRequest.Builder().addNetworkExtras(extras)
				.build();
	}

	/**
	 * Every value is stored as its String.valueOf text, so a null value becomes "null" and numbers
	 * lose their type; synchronized on this helper.
	 */
	protected synchronized AdMobExtras getAdMobExtras(ContentValues param) {
		Bundle bundle = new Bundle();

		if (param != null) {
			Set<Map.Entry<String, Object>> params = param.valueSet();

			for (Iterator<Map.Entry<String, Object>> iterator = params.iterator(); iterator
					.hasNext();) {

				Map.Entry<String, Object> entry = iterator.next();
				bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}

		AdMobExtras extras = new AdMobExtras(bundle);
		return extras;
	}

	protected AdSize[] prepareAdSizes(AdSize... adSizes) {
		// Returns the same array the varargs call produced, unchanged.
		return adSizes;
	}

	protected PublisherAdView getPublisherAdView(Activity activity,
			AdSize[] adSizes, PublisherAdRequest publisherAdRequest,
			Object... params) {
		// Builds the unit id from the path parts, then delegates to the String overload.
		String adUnitId = getAdUnitId(params);
		return getPublisherAdView(activity, adSizes, publisherAdRequest,
				adUnitId);
	}

	protected PublisherAdView getPublisherAdView(Activity activity,
			AdSize[] adSizes, PublisherAdRequest publisherAdRequest,
			String adUnitId) {
		PublisherAdView publisherAdView = new PublisherAdView(activity);

		// Sizes and unit id are applied before loadAd so the request uses them.
		publisherAdView.setAdSizes(adSizes);
		publisherAdView.setAdUnitId(adUnitId);
		publisherAdView.loadAd(publisherAdRequest);

		return publisherAdView;
	}
	protected PublisherAdView getPublisherAdView(Activity activity,
			AdListener adListener, AdSize[] adSizes,
			PublisherAdRequest adRequest, String adUnitId) {
		PublisherAdView publisherAdView = new PublisherAdView(activity);

		// The listener is attached before loading so it receives this load's callbacks.
		publisherAdView.setAdListener(adListener);
		publisherAdView.setAdSizes(adSizes);
		publisherAdView.setAdUnitId(adUnitId);
		publisherAdView.loadAd(adRequest);

		return publisherAdView;
	}

	protected AdListener getFitPhoneSizeAdListener(final Activity activity,
			final PublisherAdView adView) {
		return new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load hides the view so the container does not keep blank space.
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				try {
					// Replaces the loaded size with one stretched to the screen width, then
					// reveals the view; if this throws, the trace is printed and the view keeps
					// its current visibility.
					adView.setAdSizes(reAdSize(activity, adView.getAdSize()));
					adView.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Configures a caller-supplied view rather than creating one: full width, wrap-content height,
	 * fit-to-width listener, then loads the request.
	 */
	public PublisherAdView prepareAdView(Activity activity, PublisherAdView adView,
			AdSize[] adSizes, PublisherAdRequest publisherAdRequest, String adUnitId) {

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		adView.setLayoutParams(layoutParams);
		adView.setAdListener(getFitPhoneSizeAdListener(activity, adView));
		adView.setAdSizes(adSizes);
		adView.setAdUnitId(adUnitId);
		adView.loadAd(publisherAdRequest);
		// Hidden right after the request starts; the fit listener's onAdLoaded is what makes it
		// visible.
		adView.setVisibility(View.GONE);

		return adView;
	}

	protected void show(ViewGroup layout, PublisherAdView adView) {
		// With a null layout nothing happens and the ad view is not attached.
		if (layout != null) {
			clearAd(layout);
			layout.addView(adView);
		}

	}

	protected void clearAd(ViewGroup layout) {
		try {
			// Only the first child is cast and destroyed; any other children are just removed, and
			// an empty layout yields null, so only removeAllViews runs.
			PublisherAdView child = (PublisherAdView) layout.getChildAt(0);
			if (child != null) {
				child.destroyDrawingCache();
				child.destroy();
			}
			layout.removeAllViews();
		} catch (Exception ex) {
			// Any exception here is printed and swallowed, and removeAllViews is skipped if it
			// came first.
			ex.printStackTrace();
		}
	}

}
