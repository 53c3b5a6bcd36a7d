/*
 * Builds ad requests for the superclass in one of two ways. A given ad tag is requested as a
 * preroll exactly as it arrives. Otherwise the targeting values are joined into one query string,
 * URL-encoded as a whole and passed with the ad type to getAdTagURL.
 */
package com.cydara.media.extension.ima.agent;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.net.URLEncoder;

/**
 * Requests a video ad either by a ready-made ad tag or by the programme's targeting values.
 */
public class TVBMytvMobileVideoAdAgent extends TVBMobileVideoAdAgent {

    public TVBMytvMobileVideoAdAgent(Context context, VideoAdPlayer videoAdPlayer, String language) {
        super(context, videoAdPlayer, language);
    }

    public void requestVideoAd(String adTag) {
        requestVideoAdByAdTagURL(adTag, "preroll");
    }

    public void requestVideoAd(String category, String programme, String episode, int pmad, int adRollNumber,
                               String adType, String channel, String deviceType, String user) {
        String custParams = "category=" + category + "&programme=" + programme + "&episode=" + episode
                + "&pmad=" + pmad + "&adroll=" + adRollNumber + "&channel=" + channel
                + "&dtype=" + deviceType + "&user=" + user;
        try {
            // Encoding the whole string also escapes its = and & signs, so it travels as one
            // value. If encoding throws, the unencoded string is sent instead.
            custParams = URLEncoder.encode(custParams, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestVideoAdByAdTagURL(getAdTagURL(adType, custParams), adType);
    }
}
