/*
 * Shows one ad's HTML inside a hidden, centred AdWebView and reports back to its parent
 * MisadexBannerView. render loads the HTML and starts a 4 s timeout. onPageFinished leads to
 * onPageReady, which shows the view and calls onAdResult and animateIn. The timeout and every
 * other failure go through fail, which resets the view and asks the parent for retryNextAd. Clicks
 * on the frame, in-page navigation and window.open all go through handleClick, and the clicked
 * flag lets only the first accepted click call sendRetry. reset, which also runs on detach,
 * cancels the timeout and destroys the web view.
 */
package com.misadex.core.platform.misadex.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misadex.core.model.AdData;
import com.misadex.core.manager.AdManager;
import com.misadex.core.platform.misadex.MisadexBannerView;
import com.misadex.core.request.web.AdWebView;
import com.misadex.core.log.AdLogger;

import java.lang.ref.WeakReference;

/**
 * Frame holding one AdWebView that shows an ad's HTML and reports back to the parent
 * MisadexBannerView.
 */
public class WebBannerView extends FrameLayout {
    private Context context = null;
    /**
     * Set when render applies the ad's background colour, so the tiled image does not replace that
     * colour if it finishes loading later.
     */
    private boolean hasBackground = false;
    /**
     * Weak, but the web view stays reachable through this frame once it is added; reset clears the
     * reference.
     */
    private WeakReference<AdWebView> webViewRef;
    /**
     * Runs the 4 s timeout. It is nulled once the page is ready or on reset, so the callback
     * cannot fire late.
     */
    private Handler timeoutHandler = null;
    /**
     * Slot key passed to handleClick with each click.
     */
    private String placement;
    /**
     * Shared by all click paths of this view. After the first accepted click, later clicks still
     * reach handleClick but no longer call sendRetry.
     */
    private boolean clicked = false;

    private int width = 0;
    private int height = 0;
    /**
     * 1 or 3 from the parent; 3 forces a 300x250 dp web view. The size constructor leaves it at 1.
     */
    private int adType = 1;

    private MisadexBannerView listener;
    class BannerWebClient extends WebViewClient {

        private BannerWebClient() { }

        @Override
        public void onPageFinished(WebView view, String url) {
            AdLogger.getInstance().debug(getClass(), "[onPageFinished] url:" + url);
            onPageReady();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AdLogger.getInstance().debug(getClass(), "[shouldOverrideUrlLoading] url:" + url);
            try {
                if (view != null) {
                    // Loading is stopped so the page stays as it was rendered.
                    view.stopLoading();
                }

                // handleClick is evaluated before the flag, so it runs on every navigation; only
                // the first navigation it accepts triggers sendRetry.
                if (AdManager.getInstance().handleClick(WebBannerView.this.context, url, placement, 1, adType, 1) && !clicked) {
                    clicked = true;
                    listener.sendRetry();
                }

            } catch (Exception err) {

            }
            // Returning true keeps the web view from navigating itself, so link targets never load
            // inside the banner.
            return true;
        }
    }

    public WebBannerView(MisadexBannerView parent, Context context, String placement, int adType) {
        super(context);

        this.context = context;
        this.listener = parent;
        this.placement = placement;
        this.width = 0;
        this.height = 0;
        this.adType = adType;

        FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        ImageView background = new ImageView(this.context);
        background.setLayoutParams(bgLayoutParams);
        // The loaded image becomes a tiled background drawable of this frame; the ImageView itself
        // is never added to the layout.
        AdManager.getInstance().displayImage("assets://misadex/misadex_banner_bg.png", background, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) { }

            @Override
            public void onLoadingCancelled(String imageUri, View view) { }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (!hasBackground) {
                    BitmapDrawable background = new BitmapDrawable(getResources(), loadedImage);
                    background.setTileModeXY(Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);

                    // setBackground exists only from API 16, so older versions use the deprecated
                    // setter.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        setBackgroundDrawable(background);
                    } else {
                        setBackground(background);
                    }
                }
            }
        });
    }

    /**
     * No background image is loaded here and adType stays 1, so the web view takes the requested
     * size in dp.
     */
    public WebBannerView(MisadexBannerView parent, Context context, String placement, int requestWidth, int requestHeight) {
        super(context);

        this.context = context;
        this.listener = parent;
        this.placement = placement;
        this.width = requestWidth;
        this.height = requestHeight;
    }

    private AdWebView createWebView() {

        AdWebView webView = new AdWebView(this.context);

        // Size in dp: 320x50 by default, the requested size when both values are positive, and
        // 300x250 for adType 3, which wins over a requested size. For example, 728x90 with adType
        // 3 still gives 300x250.
        int widthDp = 320;
        int heightDp = 50;

        if (this.width > 0 && this.height > 0) {
            widthDp = this.width;
            heightDp = this.height;
        }

        if (this.adType == 3) {
            widthDp = 300;
            heightDp = 250;
        }

        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(AdManager.getInstance().dpToPx(this.context, widthDp), AdManager.getInstance().dpToPx(this.context, heightDp));
        webViewParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(webViewParams);

        // Transparent so the frame's background colour or tiled image shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or origins. These setters exist
            // only from API 16.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        webView.setWebViewClient(new BannerWebClient());

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view,
                                          boolean isDialog,
                                          boolean isUserGesture,
                                          Message resultMsg) {
                // Because multiple windows are enabled, window.open lands here. The new WebView is
                // never shown. It only passes its first navigation to handleClick, using the same
                // once-per-view retry rule, and is then destroyed.
                WebView newWebView = new WebView(WebBannerView.this.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        AdLogger.getInstance().debug(getClass(), "shouldOverrideUrlLoading - url:" + url);
                        try {
                            if (view != null) {
                                view.stopLoading();
                                AdManager.getInstance().destroyWebView(view);
                            }

                            if (AdManager.getInstance().handleClick(WebBannerView.this.context, url, placement, 1, adType, 1) && !clicked) {
                                clicked = true;
                                listener.sendRetry();
                            }

                        } catch (Exception err) {

                        }
                        return true;
                    }
                });

                // Handing the new view back through the transport and sending the message
                // completes the window request.
                final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }
        });

        return webView;
    }

    public void render(AdData ad) {

        // Both early failures go through fail, so the parent moves on to its next ad source.
        if (!AdManager.getInstance().isNetworkAvailable(this.context)) {
            fail();
            return;
        }

        if (ad == null) {
            fail();
            return;
        }

        final String url = ad.getClickUrl();
        if (url != null && !url.equals("")) {
            // When a click URL is given, taps on the frame itself also go through handleClick;
            // otherwise no listener is set.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AdManager.getInstance().handleClick(WebBannerView.this.context, url, placement, 1, adType, 1) && !clicked) {
                            clicked = true;
                            listener.sendRetry();
                        }

                    } catch (Exception err) {

                    }
                }
            });
        }

        String bgColor = ad.getBackgroundColor();
        if (bgColor != null && !bgColor.equals("")) {
            try {
                // parseColor throws on an unknown colour string. The error is ignored and
                // hasBackground stays false, which leaves the tiled image free to apply.
                setBackgroundColor(Color.parseColor(bgColor));
                hasBackground = true;
            } catch (Exception e) { }
        }

        String html = ad.getHtml();
        // Each render builds a fresh web view. A null HTML body fails before anything is added.
        webViewRef = new WeakReference<>(createWebView());
        if (webViewRef.get() == null || html == null) {
            fail();
            return;
        }

        addView(webViewRef.get());
        // Hidden until onPageReady; the timeout below uses this visibility to tell whether the
        // page was shown.
        webViewRef.get().setVisibility(View.INVISIBLE);

        // new Handler() binds to the looper of the thread calling render. onPageReady and reset
        // cancel its callback.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // fails unless the page has already been shown
                if (webViewRef == null || webViewRef.get() == null
                        || webViewRef.get().getVisibility() != View.VISIBLE) {
                    AdLogger.getInstance().debug(getClass(), "Webview loading time is delayed.");
                    fail();
                }
            }
        }, 4000);

        try {
            // Loading ends in onPageFinished, which calls onPageReady.
            webViewRef.get().loadDataWithBaseURL("", html, "text/html", "utf-8", null);
        } catch (Exception err) {
            fail();
            return;
        }
    }

    private void fail() {
        // reset runs first so the timeout and the web view are gone before the parent builds the
        // next view.
        this.reset();
        listener.retryNextAd();
    }


    private void onPageReady() {

        // Cancelling the timeout first keeps it from calling fail after the page is shown.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        if (webViewRef == null || webViewRef.get() == null) {
            fail();
            return;
        }

        // If isViewShown rejects this view within its parent, the ad counts as failed and the next
        // source is tried.
        if (!AdManager.getInstance().isViewShown(this, listener)) {
            fail();
            return;
        }

        webViewRef.get().setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // onAdResult runs before animateIn. It removes the parent's other children, keeping this
        // view, and then the animation plays on it.
        listener.onAdResult(1);
        listener.animateIn(this);
    }

    public void reset() {

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        try {
            if (webViewRef != null && webViewRef.get() != null) {
                webViewRef.get().stopLoading();
                AdManager.getInstance().destroyWebView(webViewRef.get());
            }
        } catch (Exception err) { }

        try {
            if (webViewRef != null) {
                webViewRef.clear();
                webViewRef = null;
            }
        } catch (Exception err) { }

        // Removes the web view and any other children from this frame.
        this.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // When the parent removes this view while attached, as onAdResult and clearMessageHandler
        // do, this releases the web view.
        this.reset();
        super.onDetachedFromWindow();
    }

}
