/*
 * Stand-in for Google Play services' PublisherAdView (not served by any registry here): a load
 * with an ad unit id shows a plain placeholder block of the first ad size, with the word "Ad".
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private AdSize[] adSizes;
	private String adUnitId;
	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	/** A new size also resizes a placeholder already shown. */
	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
		if (getChildCount() > 0) {
			getChildAt(0).setLayoutParams(new LayoutParams(getAdSize().getWidthInPixels(getContext()),
					getAdSize().getHeightInPixels(getContext())));
		}
	}

	public AdSize getAdSize() {
		return adSizes == null || adSizes.length == 0 ? null : adSizes[0];
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(adUnitId)) {
					if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
					return;
				}
				removeAllViews();
				TextView block = new TextView(getContext());
				block.setText("Ad");
				block.setGravity(Gravity.CENTER);
				block.setTextColor(Color.WHITE);
				block.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
				AdSize size = getAdSize();
				addView(block, new LayoutParams(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext())));
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}
}
