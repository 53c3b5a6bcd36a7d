/*
 * Receives the view of a banner ad that was clicked.
 */
package com.cydara.mobile.ad.listener;

import android.view.View;

public interface TVBMobileBannerAdListener {

	void onClickBannerAd(View v);
}
