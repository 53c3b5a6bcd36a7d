/*
 * Reports to one callback whether more than one display is present, or on API 16 more than one
 * live-video media route. startListener uses DisplayManager on API 17+ and MediaRouter on API 16.
 * It sends the current state at once and then again on each change, and stopListener unregisters
 * whichever source that same API branch registered. The callback field is read at every event, so
 * it must be set before startListener for the first report to arrive.
 */
package com.cydara.media.display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Build;
import android.util.Log;

public class DisplayListener {

    /**
     * Receives true when the count is above one and false otherwise, and may be called repeatedly
     * with the same value.
     */
    public interface UpdateDisplayStateListener {

        void onUpdateDisplayState(boolean isMultipleDisplayExists);
    }

    /**
     * Null silences every report, including the first one sent from startListener.
     */
    private UpdateDisplayStateListener mUpdateDisplayStateListener ;

    /**
     * Non-null only between startListener and stopListener on API 17+; the event handlers check
     * it, so once stopListener nulls it they stop reporting.
     */
    private DisplayManager displayManager;

    private DisplayManager.DisplayListener displayListener;

    private MediaRouter mediaRouter ;

    private MediaRouter.Callback callback ;

    private Context mContext ;

    /**
     * The context is only used for system service lookups, and a null context makes startListener
     * do nothing.
     */
    public DisplayListener(Context context) {

        mContext = context ;

    }

    public void setUpdateDisplayStateListener(UpdateDisplayStateListener listener) {

        mUpdateDisplayStateListener = listener ;

    }

    /**
     * Call once per stopListener: a second call overwrites the stored listener or callback, and
     * stopListener removes only the stored one.
     */
    public void startListener() {

        if (mContext != null) {

            // Below API 16 neither branch runs, so nothing is registered and no report is sent.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
                Log.d("DisplayListener", "displayManager getDisplays" + displayManager.getDisplays().length);
                if (displayManager != null && mUpdateDisplayStateListener != null) {
                    // Example: built-in screen plus an HDMI display gives getDisplays().length 2,
                    // so true; built-in screen alone gives 1, so false.
                    mUpdateDisplayStateListener.onUpdateDisplayState(displayManager.getDisplays().length > 1);
                }
                // Each event ignores the display id it is given and recounts all displays, so
                // added, removed and changed events all report the current total.
                displayListener = new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayAdded(int i) {
                        if (displayManager != null && mUpdateDisplayStateListener != null) {
                            mUpdateDisplayStateListener.onUpdateDisplayState(displayManager.getDisplays().length > 1);
                        }
                    }

                    @Override
                    public void onDisplayRemoved(int i) {
                        if (displayManager != null && mUpdateDisplayStateListener != null) {
                            mUpdateDisplayStateListener.onUpdateDisplayState(displayManager.getDisplays().length > 1);
                        }
                    }

                    @Override
                    public void onDisplayChanged(int i) {

                        if (displayManager != null && mUpdateDisplayStateListener != null) {
                            mUpdateDisplayStateListener.onUpdateDisplayState(displayManager.getDisplays().length > 1);
                        }
                    }
                };
                // With a null handler, events arrive on the Looper of the thread that called
                // startListener.
                displayManager.registerDisplayListener(displayListener, null);
            }
            else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mediaRouter=(MediaRouter)mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
                Log.d("DisplayListener", "mediaRouter getRouteCount" + mediaRouter.getRouteCount());
                if (mediaRouter != null && mUpdateDisplayStateListener != null) {
                    // count <= 1 ? false : true is the same test as count > 1; for example a
                    // single route gives false.
                    mUpdateDisplayStateListener.onUpdateDisplayState(mediaRouter.getRouteCount() <= 1 ? false :true);
                }
                // Only onRouteRemoved and onRouteChanged send a report; the other overrides are
                // left empty.
                callback = new MediaRouter.Callback() {
                    @Override
                    public void onRouteSelected(MediaRouter mediaRouter, int i, MediaRouter.RouteInfo routeInfo) {

                    }

                    @Override
                    public void onRouteUnselected(MediaRouter mediaRouter, int i, MediaRouter.RouteInfo routeInfo) {

                    }

                    @Override
                    public void onRouteAdded(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {

                    }

                    @Override
                    public void onRouteRemoved(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {
                        if (mUpdateDisplayStateListener !=null) {
                            mUpdateDisplayStateListener.onUpdateDisplayState(mediaRouter.getRouteCount() > 1);
                        }
                    }

                    @Override
                    public void onRouteChanged(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {

                        if (mUpdateDisplayStateListener !=null) {
                            mUpdateDisplayStateListener.onUpdateDisplayState(mediaRouter.getRouteCount() > 1);
                        }
                    }

                    @Override
                    public void onRouteGrouped(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo, MediaRouter.RouteGroup routeGroup, int i) {

                    }

                    @Override
                    public void onRouteUngrouped(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo, MediaRouter.RouteGroup routeGroup) {

                    }

                    @Override
                    public void onRouteVolumeChanged(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {

                    }
                } ;
                // Only routes of the live video type are watched.
                mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, callback);
            }

        }
    }

    /**
     * Does nothing if nothing was registered, because both branches first check for a null source.
     */
    public void stopListener() {

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(displayManager != null) {
                displayManager.unregisterDisplayListener(displayListener);
                displayManager = null ;
            }
        }
        else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            if(mediaRouter != null) {
                mediaRouter.removeCallback(callback);
            }
        }
    }



}
