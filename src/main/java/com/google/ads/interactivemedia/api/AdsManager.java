package com.google.ads.interactivemedia.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.a.a_2;
import com.google.ads.interactivemedia.a.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base for ad managers. Once unload has run, listener registration throws IllegalStateException
 * and unload does nothing.
 */
public abstract class AdsManager {

  /**
   * Ad event listener for learning what events are happening during ad plays.
   */
  public interface AdEventListener {

    public void onAdEvent(AdEvent event);

  }

  /**
   * All of the event types a VideoAdsManager can trigger.
   */
  public enum AdEventType {
    /**
     * The ad has been clicked.
     */
    CLICK,
    /**
     * The ad has finished playing.
     */
    COMPLETE,
    /**
     * The request to pause the content has been sent to the application.
     */
    CONTENT_PAUSE_REQUESTED,
    /**
     * The request to resume the content has been sent to the application.
     */
    CONTENT_RESUME_REQUESTED,
    /**
     * The ad has played to its first quartile.
     */
    FIRST_QUARTILE,
    /**
     * The ad has played to its midpoint.
     */
    MIDPOINT,
    /**
     * An ad has been paused.
     */
    PAUSED,
    /**
     * The ad has begun playing.
     */
    STARTED,
    /**
     * The ad has played to its third quartile.
     */
    THIRD_QUARTILE,
  }

  /**
   * Objects of this class represent events that happen to an AdsManager during ad playback.
   */
  public static class AdEvent {

    private final AdEventType a;

    public AdEvent(AdEventType eventType) {
      this.a = eventType;
    }

    public AdEventType getEventType() {
      return a;
    }

    @Override
    public String toString() {
      return "<AdEvent " + a.toString() + ">";
    }

    @Override
    public boolean equals(Object obj) {
      // Two events are equal when they have the same type.
      boolean isEqual = true;
      if (this == obj) {
        isEqual = true;
      } else if (obj == null) {
        isEqual = false;
      } else if (getClass() != obj.getClass()) {
        isEqual = false;
      } else {
        AdEvent other = (AdEvent) obj;
        if (a != other.a) {
          isEqual = false;
        }
      }

      return isEqual;
    }
  }


  final b a;
  private final List<AdEventListener> b;
  private final String e;
  private final AdsRequest<?> c;
  private final Map<String, List<a_2.a>> d;
  private a_2 f;

  protected AdsManager(a_2 server, String adsManagerId, AdsRequest<?> adsRequest,
      Map<String, List<a_2.a>> companions) {
    this.a = new b();
    this.b = new ArrayList<AdEventListener>(1);
    this.f = server;
    this.e = adsManagerId;
    this.c = adsRequest;
    this.d = companions;
    // The server reports error codes as strings. A code that is not an integer makes parseInt
    // throw NumberFormatException inside this callback.
    server.a(adsManagerId, new a_2.b() {
      @Override
      public void a(String errorCode, String message) {
        AdError.AdErrorCode code = AdError.AdErrorCode.a(Integer.parseInt(errorCode));
        AdsManager.this.a.a(null, AdError.AdErrorType.PLAY, code, message);
      }
    });
  }

  public void addAdErrorListener(AdErrorListener adErrorListener) {
    d();
    a.a(adErrorListener);
  }

  public void removeAdErrorListener(AdErrorListener adErrorListener) {
    d();
    a.b(adErrorListener);
  }

  public void addAdEventListener(AdEventListener eventListener) {
    d();
    b.add(eventListener);
  }

  public void removeAdEventListener(AdEventListener eventListener) {
    d();
    b.remove(eventListener);
  }

  /**
   * The subclass hook runs first, while listeners are still registered, so events it fires still
   * reach them. Clearing f last makes any later call a no-op.
   */
  public void unload() {
    if (f != null) {
      a();
      f.a(e);
      a.a();
      b.clear();
      f = null;
    }
  }

  /**
   * Hook for subclasses, called once from unload before the server is released. It does nothing by
   * default.
   */
  protected void a() {}

  protected final a_2 b() {
    return f;
  }

  protected final String c() {
    return e;
  }

  /**
   * Guard for every public entry point: it throws once unload has cleared the server.
   */
  protected final void d() {
    if (f == null) {
      throw new IllegalStateException("AdsManager is unloaded");
    }
  }

  protected final void a(AdEventType type) {
    a(new AdEvent(type));
  }

  /**
   * Listeners must not add or remove listeners during dispatch, because the ArrayList iterator
   * fails fast.
   */
  protected final void a(AdEvent event) {
    for (AdEventListener listener : b) {
      listener.onAdEvent(event);
    }
  }

  /**
   * Only call this while loaded, since it uses the server that unload clears. For each slot that
   * has a view, only the first companion is shown. Slots with no companions, or an empty list, are
   * skipped.
   */
  protected final void e() {
    Map<String, ViewGroup> companionViews = c.a();
    for (String companionSlotId : companionViews.keySet()) {
      if (d.containsKey(companionSlotId)
          && !d.get(companionSlotId).isEmpty()) {
        a_2.a companion = d.get(companionSlotId).get(0);
        ViewGroup container = companionViews.get(companionSlotId);
        f.a(e, companion, container);
      }
    }
  }
}
