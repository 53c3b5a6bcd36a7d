package com.google.ads.interactivemedia.api.player;

/**
 * Implemented by the app. Each play adds one callback; unload removes it and then calls stopAd. A
 * player serves one manager at a time.
 */
public interface VideoAdPlayer {

  /**
   * Callback for receiving notification about the video ad playing state.
   */
  public interface VideoAdPlayerCallback {

    /**
     * Signals that an ad has started playing.
     */
    public abstract void onPlay();

    /**
     * Signals that an ad has completed.
     */
    public abstract void onComplete();

    /**
     * Signals that an ad was paused.
     */
    public abstract void onPause();

    /**
     * Signals that an ad was resumed.
     */
    public abstract void onResume();

    /**
     * Signals that an ad has been clicked.
     */
    public abstract void onClick();

    /**
     * Signals that the ad's volume level changed to the specified percentage.
     */
    public abstract void onVolumeChanged(int percentage);

    /**
     * Signals that an ad has made progress in its play time.
     */
    public abstract void onProgress(long timeMillis, long totalTimeMillis);
  }

  /**
   * Adds a callback to listen to events for the current video ad being played.
   */
  public void addCallback(VideoAdPlayerCallback callback);

  /**
   * Removes a callback from the list of listeners.
   */
  public void removeCallback(VideoAdPlayerCallback callback);

  /**
   * Plays the specified ad.
   */
  public void playAd(String adUrl);

  /**
   * Stops the current ad.
   */
  public void stopAd();

}
