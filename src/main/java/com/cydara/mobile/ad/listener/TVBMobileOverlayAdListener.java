/*
 * Callbacks for an overlay ad being hidden or clicked, with the click passing its view.
 */
package com.cydara.mobile.ad.listener;

import android.view.View;

public interface TVBMobileOverlayAdListener {
	
	public void onHideOverlayAd();
	public void onClickOverlayAd(View v);
}
