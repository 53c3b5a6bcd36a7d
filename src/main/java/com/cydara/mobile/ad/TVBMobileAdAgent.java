/*
 * Shows banner, overlay and splash ads from HTML fetched by HtmlUtil, with each ad in its own
 * JavaScript-enabled WebView. Each request stores a fresh id in adId and passes the tag URL to
 * HtmlUtil, with this object as the callback. onAdFetchSuccess or onAdFetchFailure then acts only
 * if the id still matches, so a newer request of any type cancels an older one. On success the
 * HTML is cut to the device's section for one app, wrapped, scaled to the screen through
 * portscale, loaded into the matching view and shown half a second later. The constructors measure
 * the screen and build every view up front through init, and callers receive the overlay and
 * splash views inside their containers.
 */
package com.cydara.mobile.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydara.mobile.ad.listener.MobileAdListener;
import com.cydara.mobile.ad.listener.TVBMobileAdListener;
import com.cydara.mobile.ad.listener.TVBMobileBannerAdListener;
import com.cydara.mobile.ad.listener.TVBMobileOverlayAdListener;
import com.cydara.mobile.ad.listener.TVBMobileSplashAdListener;
import com.cydara.mobile.ad.util.AdUtil;
import com.cydara.mobile.ad.util.HtmlUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The listener fields are plain references set by the caller; any of them may be null, and every
 * place that calls one checks for that first.
 */
public class TVBMobileAdAgent extends TVBMobileAd implements MobileAdListener {    
    
    /**
     * Starts VISIBLE, the View default, and becomes INVISIBLE only through hideOverlayAd, which is
     * why showOverlayAd also needs isFirstTimeOverlay.
     */
    protected WebView overlayAdView;
   /**
    * True until the first showOverlayAd call gets past its check; the news subclass also reads it
    * to choose the first delay.
    */
   protected boolean isFirstTimeOverlay = true;
    private TVBMobileBannerAdListener bannerAdListener;
    private TVBMobileOverlayAdListener overlayAdListener;
    private TVBMobileSplashAdListener splashAdListener;
    private TVBMobileAdListener mobileAdListener;    
    /**
     * The close button is built in init only if this is already non-null by then, which happens
     * only in the two-argument constructor.
     */
    private Drawable btnCloseDrawable;
    
    private WebView bannerAdView;    
    private RelativeLayout overlayAdContainer;
    private RelativeLayout splashAdContainer;
    private WebView splashAdView;
    
    /**
     * Id of the latest request of any type; callbacks that carry any other id are dropped.
     */
    private String adId;
    /**
     * Last processed HTML; the posted load runnables read this field when they run, not when they
     * are posted.
     */
    private String htmlData;
    /**
     * Portrait screen width as a percentage of the design width, set once in init.
     */
    private int portscale;
    
    /**
     * Screen size with width always the shorter side, whatever the orientation at construction.
     */
    private int width;
    private int height;
    
    /**
     * Design sizes in pixels; of these, only the two portrait widths (320 and 768) are read in
     * this class, by init.
     */
    public static final int DEFAULT_S_MOBILE_WIDTH = 320;
    public static final int DEFAULT_S_MOBILE_HEIGHT = 416;    
    public static final int DEFAULT_S_TAB_LAND_WIDTH = 1024;
    public static final int DEFAULT_S_TAB_LAND_HEIGHT = 768;    
    public static final int DEFAULT_S_TAB_PORT_WIDTH = 768;
    public static final int DEFAULT_S_TAB_PORT_HEIGHT = 1024;
    
    /**
     * Created only when a close drawable is present; otherwise it stays null, which
     * onAdFetchSuccess checks before showing it.
     */
    private ImageView imgClose;
    
    /**
     * Swaps the display sides when the screen is landscape, so an 800x480 display gives width 480
     * and height 800; init must run after this because portscale and the logs use these values.
     */
    public TVBMobileAdAgent(Context context) {
        super (context);
        
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();        
        
        width = display.getWidth();
        height = display.getHeight();
        
        if (width > height) {
            width = display.getHeight();
            height = display.getWidth();            
        }
        
        init();
    }
    
    /**
     * Same as the one-argument constructor, but the drawable is stored before init, which lets
     * initSplashAdContainer add a close button.
     */
    public TVBMobileAdAgent(Context context, Drawable closeButtonDrawable) {
        super (context);        
        
        btnCloseDrawable = closeButtonDrawable;
        
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        
        width = display.getWidth();
        height = display.getHeight();
        
        if (width > height) {
            width = display.getHeight();
            height = display.getWidth();            
        }
        
        init();
    }
    
    public TVBMobileBannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(TVBMobileBannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public TVBMobileOverlayAdListener getOverlayAdListener() {
        return overlayAdListener;
    }

    public void setOverlayAdListener(TVBMobileOverlayAdListener overlayAdListener) {
        this.overlayAdListener = overlayAdListener;
    }

    public TVBMobileSplashAdListener getSplashAdListener() {
        return splashAdListener;
    }

    public void setSplashAdListener(TVBMobileSplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }
    
    public TVBMobileAdListener getMobileAdListener() {
        return mobileAdListener;
    }

    public void setMobileAdListener(TVBMobileAdListener mobileAdListener) {
        this.mobileAdListener = mobileAdListener;
    }
    
    /**
     * Null is ignored and the current drawable is kept; this does not rebuild imgClose, which init
     * has already created or skipped.
     */
    private void setCloseButtonDrawable(Drawable btnCloseDrawable) {
        if (btnCloseDrawable != null) {
            this.btnCloseDrawable = btnCloseDrawable;
        }
    }
    
    protected Drawable getCloseButtonDrawable() {
        return btnCloseDrawable;
    }

    public WebView getBannerAdView() {
        return bannerAdView;
    }

    /**
     * Returns the container that holds the overlay WebView, not the WebView itself, unlike
     * getBannerAdView.
     */
    public View getOverlayAdView() {
        return overlayAdContainer;
    }

    /**
     * Returns the splash container, which also holds the close button when one was given.
     */
    public View getSplashAdView() {
        return splashAdContainer;
    }

    /**
     * The millisecond timestamp becomes the request id, so any response still pending for an
     * earlier id is ignored when it arrives.
     */
    protected void requestBannerAd(String adTagURL) {
        
        adId = "" + System.currentTimeMillis();
        HtmlUtil.getAdHtmlData(adId, adTagURL, "banner", this);
    }
    
    /**
     * Passes through showOverlayAd, so the request is dropped while an overlay is still showing.
     */
    protected void requestOverlayAd(String adTagURL) {
        
        showOverlayAd(adTagURL);
    } 
    
    /**
     * The splash tag URL is rebuilt on each call, so its ord value reflects the moment of the
     * call.
     */
    public void requestSplashAd() {
        
         String adTagURL = this.getSplashAdTagURL();
         
         adId = "" + System.currentTimeMillis();
         HtmlUtil.getAdHtmlData(adId, adTagURL, "splash", this);
    }
    
    
    @Override
    public void onAdFetchFailure(String id, String adType) {
        
        // Stale ids are ignored; on a match only mobileAdListener is told, through the method for
        // that type, and an unknown type does nothing.
        if (id.equals(adId)) {
            
            if ("banner".equals(adType)) {
                
                if (mobileAdListener != null) {
                    mobileAdListener.onBannerAdFetchFailure();
                }                    
            } else if ("overlay".equals(adType)) {
                
                if (mobileAdListener != null) {
                    mobileAdListener.onOverlayAdFetchFailure();
                }                    
            } else if ("splash".equals(adType)) {
                
                if (mobileAdListener != null) {
                    mobileAdListener.onSplashAdFetchFailure();
                }                    
            }
            
        }
        
    }

    @Override
    public void onAdFetchSuccess(String id, String adData, String adType, String adTagUrl) {
        if (id.equals(adId)) {
            // For this app the response may hold separate phone and tablet sections in CDATA
            // blocks; the device's own section is used if present, the ad becomes empty if only
            // the other section is present, and the whole response is kept if neither is.
            if ("tvbzonehd".equals(getAppName())) {
                int pstart = adData.indexOf("<phone><![CDATA[");
                int pend = adData.indexOf("]]></phone>");
                
                int tstart = adData.indexOf("<tablet><![CDATA[");
                int tend = adData.indexOf("]]></tablet>");
                
                if (isTablet) {
                    if (tstart != -1 && tend != -1) {
                        // 17 is the length of the tablet opening marker, so the substring starts
                        // right after it and ends just before the closing marker.
                        adData = adData.substring(tstart + 17, tend);
                    } else if (pstart != -1 && pend != -1){
                        adData = "";
                    }
                    
                } else {
                    if (pstart != -1 && pend != -1) {
                        // 16 is the length of the phone opening marker, one shorter than the
                        // tablet one.
                        adData = adData.substring(pstart + 16, pend);
                    } else if (tstart != -1 && tend != -1){
                        adData = "";
                    }
                }                                
            }
            // Overlay and banner HTML get a style that zeroes every margin and padding; banner and
            // splash content is also centred.
            if (adType.equals("overlay")) {
                htmlData = "<style>* {margin:0;padding:0;}</style>" + adData;
            }
            else if (adType.equals("banner")) {
                htmlData = "<style>* {margin:0;padding:0;}</style><center>" + adData + "</center>";
            }
            else {
                htmlData = "<center>" + adData + "</center>";
            }
            if (htmlData != null) {
                // Viewport scales of 1.0 become portscale/100 so the page fits the real screen,
                // e.g. portscale 150 gives initial-scale=1.5; user-scalable=0 is then removed.
                if (htmlData.indexOf("initial-scale=1.0") != -1) {
                    htmlData = htmlData.replaceAll("initial-scale=1.0", "initial-scale=" + String.valueOf((portscale * 1.0f / 100)));
                }
                if (htmlData.indexOf("minimum-scale=1.0") != -1) {
                    htmlData = htmlData.replaceAll("minimum-scale=1.0", "minimum-scale=" + String.valueOf((portscale * 1.0f / 100)));
                }
                if (htmlData.indexOf("maximum-scale=1.0") != -1) {
                    htmlData = htmlData.replaceAll("maximum-scale=1.0", "maximum-scale=" + String.valueOf((portscale * 1.0f / 100)));
                }
                if (htmlData.indexOf("user-scalable=0") != -1) {
                    htmlData = htmlData.replaceAll("user-scalable=0", "");
                }                
                Log.d(this.getClass().getSimpleName(), "portHtmlData: " + htmlData);
            }
            if(adType.equals("banner")){
                // The load is posted to the view rather than run inline, so it runs on the UI
                // thread whatever thread delivered the callback; the fixed base URL is what
                // relative links in the ad resolve against.
                bannerAdView.post(new Runnable() {
                    public void run() {
                        bannerAdView.loadDataWithBaseURL("http://ad.mo.doubleclick.net/DARTProxy/mobile.handler", htmlData, "text/html", null, null);
                    }
                });
                
                // After 500 ms the view is shown and the page's adjustIOSOrientation function is
                // called with 1 for portrait or 3 for landscape; any other orientation sends
                // nothing, and the call relies on JavaScript being enabled in init.
                bannerAdView.postDelayed(new Runnable() {
                    public void run() {
                        bannerAdView.setVisibility(View.VISIBLE);
                        int orientation = TVBMobileAdAgent.getContext().getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            bannerAdView.loadUrl("javascript:adjustIOSOrientation('" + 1 + "')");
                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            bannerAdView.loadUrl("javascript:adjustIOSOrientation('" + 3 + "')");
                        }
                    }
                }, 500);                
                // The listener hears of success at once, before the posted load or the reveal has
                // run.
                if (mobileAdListener != null) {
                    mobileAdListener.onBannerAdFetchSuccess();
                }
            } else if (adType.equals("overlay")) {
                // Same load-then-reveal sequence as the banner, applied to the overlay view.
                overlayAdView.post(new Runnable() {
                    public void run() {
                        overlayAdView.loadDataWithBaseURL("http://ad.mo.doubleclick.net/DARTProxy/mobile.handler", htmlData, "text/html", null, null);
                    }
                });
                
                overlayAdView.postDelayed(new Runnable() {
                    public void run() {
                        overlayAdView.setVisibility(View.VISIBLE);
                        int orientation = TVBMobileAdAgent.getContext().getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            overlayAdView.loadUrl("javascript:adjustIOSOrientation('" + 1 + "')");
                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            overlayAdView.loadUrl("javascript:adjustIOSOrientation('" + 3 + "')");
                        }
                    }
                }, 500);                
                if (mobileAdListener != null) {
                    mobileAdListener.onOverlayAdFetchSuccess();
                }
            } else if (adType.equals("splash")) {
                
                // Same load-then-reveal sequence again, applied to the splash view, which starts
                // GONE.
                splashAdView.post(new Runnable() {
                    public void run() {
                        splashAdView.loadDataWithBaseURL("http://ad.mo.doubleclick.net/DARTProxy/mobile.handler", htmlData, "text/html", null, null);
                    }
                });
                
                splashAdView.postDelayed(new Runnable() {
                    public void run() {
                        splashAdView.setVisibility(View.VISIBLE);
                        int orientation = TVBMobileAdAgent.getContext().getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            splashAdView.loadUrl("javascript:adjustIOSOrientation('" + 1 + "')");
                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            splashAdView.loadUrl("javascript:adjustIOSOrientation('" + 3 + "')");
                        }
                    }
                }, 500);
                
                // Without a close drawable the agent has no close button to show.
                if (imgClose != null) {
                    // The close button appears 2 s after success, 1.5 s after the ad is revealed;
                    // the context must be an Activity or the cast throws, and nothing is shown
                    // once that Activity is finishing.
                    imgClose.postDelayed(new Runnable() {
                        public void run() {
                            if (!((Activity) getContext()).isFinishing()) {
                                imgClose.bringToFront();
                                imgClose.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 2000);
                }
                
                if (mobileAdListener != null) {
                    mobileAdListener.onSplashAdFetchSuccess();
                }
                
            }
        }
    }    
    
    /**
     * Nothing is done when a fetch starts.
     */
    @Override
    public void onStartFetchAd(String id) {
    }    
    
  
  //***************  Init Method  ***************//    
    private void init() {
        // The portrait width against the design width (320 on phones, 768 on tablets), in percent.
        portscale = width * 100 / (isTablet ? DEFAULT_S_TAB_PORT_WIDTH : DEFAULT_S_MOBILE_WIDTH);
        // The order matters: each container adds the view built by the call before it, and the
        // splash container also reads the close drawable set by the constructor.
        initBannerAdView();
        initOverlayAdView();
        initOverlayAdContainer();
        initSplashAdView();
        initSplashAdContainer();
    }    
    
    private void initBannerAdView() {
        
        // The null check keeps an existing banner view; the splash view, by contrast, is rebuilt
        // on every call.
        if (bannerAdView == null) {
            bannerAdView = new WebView(getContext());
            // Every link the ad opens is handed to the system as an ACTION_VIEW intent, and
            // returning true stops the WebView from loading it itself.
            bannerAdView.setWebViewClient(new WebViewClient() {              
                @Override  
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(this.getClass().getSimpleName(), "shouldOverrideUrlLoading url: " + url);
                    
                    Intent i = new Intent(Intent.ACTION_VIEW);  
                    i.setData(Uri.parse(url));                      
                    TVBMobileAdAgent.getContext().startActivity(i);  
                    return true;  
                }                
            });
            
            bannerAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                    
                    Log.d(this.getClass().getSimpleName(), "adClicked");
                }                
            });
            
            // ACTION_DOWN reports a tap to the banner listener; only ACTION_MOVE is consumed,
            // which stops the page from scrolling while taps still reach it.
            bannerAdView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (bannerAdListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        bannerAdListener.onClickBannerAd(v);
                    }
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            
            bannerAdView.setFocusable(false);
            bannerAdView.setFocusableInTouchMode(false);
            // 0 is fully transparent, so the host layout shows through around the ad.
            bannerAdView.setBackgroundColor(0);
            bannerAdView.setHorizontalScrollBarEnabled(false);
            bannerAdView.setHorizontalScrollbarOverlay(false);
            bannerAdView.setVerticalScrollBarEnabled(false);
            bannerAdView.setVerticalScrollbarOverlay(false);
            bannerAdView.getSettings().setSupportZoom(false);
            bannerAdView.getSettings().setUseWideViewPort(false);
            // JavaScript is needed for the orientation call made after each load.
            bannerAdView.getSettings().setJavaScriptEnabled(true);
            bannerAdView.setScrollContainer(false);
        }        
    }
    
    private void initOverlayAdView() {
        
        if (overlayAdView == null) {
            
            overlayAdView = new WebView(this.getContext());
            // Built the same way as the banner view, but taps are reported to the overlay
            // listener.
            overlayAdView.setWebViewClient(new WebViewClient() { 
                 
                @Override  
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(this.getClass().getSimpleName(), "shouldOverrideUrlLoading url: " + url);
                    
                    Intent i = new Intent(Intent.ACTION_VIEW);  
                    i.setData(Uri.parse(url));                      
                    TVBMobileAdAgent.getContext().startActivity(i);  
                    return true;  
                }  
            });
            
            overlayAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                    
                    Log.d(this.getClass().getSimpleName(), "adClicked");
                }                
            });
            
            overlayAdView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (overlayAdListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        overlayAdListener.onClickOverlayAd(v);
                    }
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            
            overlayAdView.setFocusable(false);
            overlayAdView.setFocusableInTouchMode(false);
            overlayAdView.setBackgroundColor(0);
            overlayAdView.setHorizontalScrollBarEnabled(false);
            overlayAdView.setHorizontalScrollbarOverlay(false);
            overlayAdView.setVerticalScrollBarEnabled(false);
            overlayAdView.setVerticalScrollbarOverlay(false);
            overlayAdView.getSettings().setSupportZoom(false);
            overlayAdView.getSettings().setUseWideViewPort(false);
            overlayAdView.getSettings().setJavaScriptEnabled(true);
            overlayAdView.setScrollContainer(false);
        }            
    }
    
    private void initOverlayAdContainer() {
        
        // Must run after initOverlayAdView because it adds overlayAdView as its only child; a view
        // can have only one parent, so adding the same WebView again would throw.
        overlayAdContainer = new RelativeLayout(getContext());
        overlayAdContainer.setBackgroundColor(0);
        overlayAdContainer.addView(overlayAdView);
    }    
    
    private void initSplashAdView() {
        // There is no null check, so each call makes a new splash view; it starts GONE and is
        // shown 500 ms after a splash load.
        splashAdView = new WebView(getContext());
        splashAdView.setWebViewClient(new WebViewClient() {              
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(this.getClass().getSimpleName(), "shouldOverrideUrlLoading url: " + url);
                
                Intent i = new Intent(Intent.ACTION_VIEW);  
                i.setData(Uri.parse(url));                      
                TVBMobileAdAgent.getContext().startActivity(i);  
                return true;  
            }                
        });
        
        splashAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                    
                Log.d(this.getClass().getSimpleName(), "adClicked");
            }                
        });
        
        splashAdView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (splashAdListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    splashAdListener.onClickSplashAd(v);
                }
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        
        Log.d(this.getClass().getSimpleName(), "width: " + width + " height: " + height);
        splashAdView.setFocusable(false);
        splashAdView.setFocusableInTouchMode(false);
        splashAdView.setBackgroundColor(0);
        splashAdView.setHorizontalScrollBarEnabled(false);
        splashAdView.setHorizontalScrollbarOverlay(false);
        splashAdView.setVerticalScrollBarEnabled(false);
        splashAdView.setVerticalScrollbarOverlay(false);
        splashAdView.getSettings().setSupportZoom(false);
        splashAdView.getSettings().setUseWideViewPort(false);
        splashAdView.getSettings().setJavaScriptEnabled(true);
        splashAdView.setScrollContainer(false);
        // SINGLE_COLUMN lays the page out to the width of the view.
        splashAdView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        splashAdView.setVisibility(View.GONE);
    }    
    
    private void initSplashAdContainer() {
        
        splashAdContainer = new RelativeLayout(getContext());
        splashAdContainer.setClickable(false);
        
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int widthPixel = displayMetrics.widthPixels;
        int heightPixel = displayMetrics.heightPixels;        
        
        Drawable imgDrawable = getCloseButtonDrawable();
        
        // With a drawable, two full-size layers are stacked: the close-button layer 10 px from the
        // top and the ad layer 110 px down, which leaves a 100 px band above the ad for the
        // button.
        if (imgDrawable != null) {
            
            imgClose = new ImageView(getContext());
            imgClose.setImageDrawable(imgDrawable);
            // Hidden until 2 s after a splash ad loads.
            imgClose.setVisibility(View.GONE);
            
            RelativeLayout closeLayout = new RelativeLayout(getContext());
            closeLayout.addView(imgClose);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            param.topMargin = 10;
            splashAdContainer.addView(closeLayout, param);
            
            FrameLayout splashLayout = new FrameLayout(getContext());
            splashLayout.addView(splashAdView);
            RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            adParam.topMargin = 110;
            splashAdContainer.addView(splashLayout, adParam);
            
            // Set Close Button OnClickListener
            imgClose.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // INVISIBLE hides the splash but keeps its layout space; the splash listener
                    // is told afterwards.
                    splashAdContainer.setVisibility(View.INVISIBLE);
                    if (splashAdListener != null) {
                        splashAdListener.onCloseSplashAd(v);
                    }
                }
            });
        } else {
            // Without a close button the splash still shows, filling the container.
            splashAdContainer.addView(splashAdView);
        }
    }
    
    //***************  Banner Ad Util Method  ***************//    
    protected String getBannerAdTagURL(String zone, String key) {
        
        // The result is the base URL, then ?k= with the site for the app name, then /zone;key;
        // zone news with key sect1=; gives ...?k=<site>/news;sect1=;, and the key is appended as
        // given, without encoding.
        String adSite = AdUtil.getAdSite(getAppName());
        StringBuffer buffer = new StringBuffer("");
        
        buffer.append("http://ad.mo.doubleclick.net/DARTProxy/mobile.handler");
        buffer.append("?k=" + adSite);
        buffer.append("/");
        buffer.append(zone);
        buffer.append(";");
        buffer.append(key);
        
        return buffer.toString();
    }
    
    //***************  Overlay Ad Util Method  ***************//
    protected void showOverlayAd(String adTagURL) {
        // Only the first call, or a call made after hideOverlayAd has set the view INVISIBLE, goes
        // ahead; otherwise the overlay is still up and the call is dropped.
        if (isFirstTimeOverlay || overlayAdView.getVisibility() == View.INVISIBLE) {
            isFirstTimeOverlay = false;
        } else {
            return;
        }

        Log.i("[Overlay Banner Ad]", "loading overlay banner ad");

        // The new id also cancels any pending banner or splash response.
        adId = "" + System.currentTimeMillis();
        HtmlUtil.getAdHtmlData(adId, adTagURL, "overlay", this);
    }

    protected void hideOverlayAd(String adTagUrl) {
        // Does nothing unless the overlay is VISIBLE; the hide and the listener call happen 500 ms
        // later, while the log line is written at once.
        if (overlayAdView.getVisibility() == View.VISIBLE) {
            overlayAdView.postDelayed(new Runnable() {
                public void run() {
                    overlayAdView.setVisibility(View.INVISIBLE);
                    if (overlayAdListener != null) {
                        overlayAdListener.onHideOverlayAd();
                    }
                }
            }, 500);
            Log.i("[Overlay Banner Ad]", "unloading overlay banner ad");
        }
    }
    
    //***************  Splash Ad Util Method  ****************//    
    private String getSplashAdTagURL() {
        // Fixed empty segment values, then sz, then dtype from isTablet, then an ord timestamp.
        StringBuffer buffer = new StringBuffer("");
        String adSite = AdUtil.getAdSite(getAppName());
        
        buffer.append("http://ad.mo.doubleclick.net/DARTProxy/mobile.handler");
        buffer.append("?k=" + adSite);
        buffer.append("/splash;");
        
        buffer.append("sect1=;");
        buffer.append("sect;");
        buffer.append("channel=;");
        buffer.append("type=;");
        buffer.append("premiun=;");
        
        buffer.append("sz=5x3;");
        
        if (isTablet) {
            buffer.append("dtype=tablet;");
        } else {
            buffer.append("dtype=phone;");
        }
        
        buffer.append("dmodel=;");
        
        // ord is the current local time to the second in yyyyMMddHHmmss form, so two calls within
        // the same second share it.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        buffer.append("ord=");
        buffer.append(dateFormat.format(date));
        buffer.append(";");
        
        return buffer.toString();
    }
}
