/*
 * Callbacks for closing or clicking a splash ad, each given the view involved.
 */
package com.cydara.mobile.ad.listener;

import android.view.View;

public interface TVBMobileSplashAdListener {

	void onCloseSplashAd(View v);
	void onClickSplashAd(View v);
}
