/*
 * Plays one linear video ad on a player the application supplies, and passes player events on to
 * listeners registered on the base manager. play hooks a callback object to the player, asks for
 * content to pause, starts the ad and fills the companion slots. A COMPLETE event unloads the
 * manager, whose hook stops the player and asks for content to resume.
 */
package com.google.ads.interactivemedia.api;

import com.google.ads.interactivemedia.a.a_2;
import com.google.ads.interactivemedia.a.c;
import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

import java.util.List;
import java.util.Map;

public class VideoAdsManager extends AdsManager {

  private final a_2.a b;
  private c d;
  private VideoAdPlayer c;

  VideoAdsManager(a_2 server, String adManagerId, AdsRequest<?> adsRequest, a_2.a master,
      Map<String, List<a_2.a>> companions) {
    super(server, adManagerId, adsRequest, companions);
    this.b = master;
  }

  /**
   * Plays the video ad on the given player and unloads this manager once the ad completes.
   */
  public void play(VideoAdPlayer player) {
    d();
    // Only one play is allowed per manager: after completion, unload clears the server, so a later
    // call fails at d() first.
    if (c != null) {
      throw new IllegalStateException("Ad is already playing on " + c);
    }
    c = player;
    d = new c(b(), c(), b.c());
    // Each event reaches this manager's listeners before unload runs, so listeners see COMPLETE
    // before CONTENT_RESUME_REQUESTED.
    d.a(new AdEventListener() {
      @Override
      public void onAdEvent(AdEvent event) {
        VideoAdsManager.this.a(event);
        if (event.getEventType() == AdEventType.COMPLETE) {
          unload();
        }
      }
    });

    // Listeners hear the pause request before any player callback is registered or playback
    // begins.
    a(AdEventType.CONTENT_PAUSE_REQUESTED);
    c.addCallback(d);
    c.playAd(b.b());
    e();
  }

  /**
   * unload calls this before it clears the listeners; if play was never called, no resume request
   * is sent.
   */
  @Override protected final void a() {
    if (c != null) {
      c.removeCallback(d);
      c.stopAd();
      a(AdEventType.CONTENT_RESUME_REQUESTED);
    }
  }
}
