/*
 * Wraps a WebView that is created on demand inside a caller-supplied ViewGroup and turns
 * horizontal flings on it into left or right callbacks. initWebView must run before loadUrl has
 * any effect, because until then the view is null. clearWebView removes and destroys the view, and
 * a later initWebView builds a fresh one. Page loads drive a spinner kept in the shared static
 * Constants.LOADING_DIALOG: it is shown when a page starts and cleared when the page finishes or
 * fails. Every touch on the view is fed to a GestureDetector whose GestureListener reports swipes
 * to the optional MyOnWebViewTouchListener.
 */
package com.cydara.tvbweekly.zone.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.constant.Constants;
import com.cydara.tvbweekly.zone.listener.MyOnWebViewTouchListener;
import com.cydara.util.common.CommonUtil;
import com.cydara.util.debug.LogUtil;

public class ZoneWebView implements View.OnTouchListener {
    private Context context;
    private ViewGroup viewGroup;
    private WebView webView = null;
    /**
     * Optional; when it is null, flings are logged but never reported, and onFling returns false.
     */
    private MyOnWebViewTouchListener myOnWebViewTouchListener = null;
    protected GestureDetector mGestureDetector;

    public ZoneWebView(Context context, ViewGroup viewGroup) {
        this.context = context;
        this.viewGroup = viewGroup;
    }

    public ZoneWebView(Context context, ViewGroup viewGroup, MyOnWebViewTouchListener myOnWebViewTouchListener) {
        this.context = context;
        this.viewGroup = viewGroup;
        this.myOnWebViewTouchListener = myOnWebViewTouchListener;
    }

    public void loadUrl(String url) {
        if (webView != null)
            webView.loadUrl(url);
    }

    public void initWebView() {
        initWebView(null);
    }

    public void initWebView(String url) {
        // Each call builds a new WebView and adds it to viewGroup, so calling this twice without
        // clearWebView leaves two views in the group.
        webView = new WebView(context);
        webView.setWebViewClient(new CustomWebViewClient());
        // Below API 17 every public method, getClass() included, would reach the page's scripts,
        // and pages opened from links share this view, so the bridge is added from 17 on only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(this, "Android");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        // The listener is captured here, so a touch listener must be passed through the
        // constructor before initWebView runs in order to receive swipes.
        GestureDetector.OnGestureListener mGestureListener = new GestureListener(myOnWebViewTouchListener);
        mGestureDetector = new GestureDetector(context, mGestureListener, null, true);
        webView.setOnTouchListener(this);
        // With a null url the view is added blank, and loadUrl can fill it later.
        if (url != null) webView.loadUrl(url);
        viewGroup.addView(webView);
    }

    public void clearWebView() {
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            // The view is destroyed only when a ViewGroup is present; nulling it afterwards turns
            // later loadUrl calls into no-ops.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        }
        System.gc();
    }

    public void displayLoadingDialog(Context context) {
        // The dialog is created only when none exists, so repeated page starts from redirects do
        // not stack spinners.
        if (Constants.LOADING_DIALOG == null) {
            Constants.LOADING_DIALOG = CommonUtil.displayProgressDialog(context,
                    context.getResources().getString(R.string.loading_dialog_message));

            Constants.LOADING_DIALOG
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    public void dismissLoadingDialog() {
        if (null != Constants.LOADING_DIALOG) {

            Constants.LOADING_DIALOG = CommonUtil
                    .dismissProgressDialog(Constants.LOADING_DIALOG);

            // Clearing the static field lets the next page start show a new dialog.
            Constants.LOADING_DIALOG = null;

        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            displayLoadingDialog(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoadingDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissLoadingDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same view; returning true stops the system from handing
            // the link to another app.
            view.loadUrl(url);
            return true;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning false leaves the event to the WebView, so scrolling and taps still work while
        // the detector only watches.
        return false;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public static final int SWIPE_MIN_DISTANCE = 120;
        public static final int SWIPE_MAX_OFF_PATH = 250;
        public static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private MyOnWebViewTouchListener myOnWebViewTouchListener = null;

        public GestureListener(MyOnWebViewTouchListener myOnWebViewTouchListener) {
            this.myOnWebViewTouchListener = myOnWebViewTouchListener;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            LogUtil.d("ZoneWebView", "onFling:" + myOnWebViewTouchListener);
            if (myOnWebViewTouchListener != null) {
                // A fling that drifts more than 250 px vertically is not a swipe. Otherwise, a
                // fling from x=400 to x=250 with |velocityX|=300 passes both checks (150 > 120 and
                // 300 > 200), so onLeft fires.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    myOnWebViewTouchListener.onLeft();
                }
                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    myOnWebViewTouchListener.onRight();
                }
                // True is returned once a listener is set and the vertical check passes, even when
                // neither swipe direction met its thresholds.
                result = true;
            }
            return result;
        }
    }
}
