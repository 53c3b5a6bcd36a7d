package com.cydara.media.extension.ima.listener;

/**
 * Implemented by the player that plays the ads IMAManager runs. Times are in ms.
 */
public interface AdPlayerControl {
    long getAdDuration();

    long getAdCurrentPosition();

    long getPlayerDuration();

    long getPlayerCurrentPosition();

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void stopAd();

    void onFinishedVideoAd();

    void onVideoAdFetchSuccess();

    void onVideoAdFetchFailure();

    void onVideoAdsDataSendingRequest();

    void onVideoAdsDataResponse(boolean isSuccess);

    void onVideoAdsEventResponse(boolean isSuccess, int totalAds, int adPosition, int podIndex, double maxDuration);
}
