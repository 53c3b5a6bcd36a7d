package com.cydara.media.extension.ima.listener;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/**
 * What the ad agent reports to the one who asked for the ad.
 */
public interface TVBMobileVideoAdListener {
    void onFinishedVideoAd();

    void onVideoAdFetchSuccess();

    void onVideoAdFetchFailure();

    ViewGroup getAdUiContainer();

    ContentProgressProvider getContentProgressProvider();

    void onVideoAdsDataSendingRequest();

    void onVideoAdsDataResponse(boolean isSuccess);

    void onVideoAdsEventResponse(boolean isSuccess, int totalAds, int adPosition, int podIndex, double maxDuration);
}
