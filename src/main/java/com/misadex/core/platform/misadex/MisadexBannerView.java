/*
 * Runs a banner ad slot. load() reads the slot key from the controller, builds a WebBannerView for
 * the current entry of adList, adds it hidden and asks the AdLoader for a banner. The loader's
 * listener passes the returned JSON to that view's render. On a loader error it drops the view and
 * calls retryNextAd, which walks adList and calls sendFailure once the entries run out. When a
 * page is shown, WebBannerView calls back into onAdResult, which prunes older children, reports
 * the platform and calls sendSuccess. The querying flag blocks a second load until onAdResult or
 * sendFailure clears it.
 */
package com.misadex.core.platform.misadex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.misadex.core.AdController;
import com.misadex.core.AdPlatformView;
import com.misadex.core.model.AdData;
import com.misadex.core.manager.AdManager;
import com.misadex.core.platform.misadex.banner.WebBannerView;
import com.misadex.core.request.AdLoadListener;
import com.misadex.core.request.AdLoader;
import com.misadex.core.log.AdLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class MisadexBannerView extends AdPlatformView {
    private AdLoader loader;
    private Context context;
    private AdController controller;
    /**
     * The view being rendered. It is taken from currentView when the loader returns, so onAdResult
     * can keep it and remove every other child.
     */
    private WeakReference<WebBannerView> previousView;
    /**
     * The view waiting for a loader result. Weak references do not keep these views alive by
     * themselves; after addView, the layout holds them.
     */
    private WeakReference<WebBannerView> currentView;

    private int width = 0;
    private int height = 0;
    /**
     * Index into adList of the entry being tried. setup and load reset it to 0, and retryNextAd
     * advances it.
     */
    private int retryIndex = 0;
    private String adSlotId;

    /**
     * Ad source codes as strings, parsed in loadAd. Every branch of fillAdList adds only "20", so
     * the list has one entry.
     */
    private ArrayList<String> adList = new ArrayList<>();
    /**
     * True from the start of load until onAdResult or sendFailure runs; while it is set, load
     * returns at once.
     */
    private boolean querying = false;
    private boolean autoRefresh;

    public MisadexBannerView(Context context, AdController controller, int width, int height, boolean autoRefresh) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.autoRefresh = autoRefresh;
        this.width = width;
        this.height = height;

        setup();
    }

    public MisadexBannerView(Context context, AdController controller, boolean autoRefresh) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.autoRefresh = autoRefresh;
        this.width = 0;
        this.height = 0;

        setup();
    }

    /**
     * Called from both constructors. The loader's running state and auto-refresh are copied here
     * and again in prepareQuery, so each request sees the controller's state at that moment.
     */
    private void setup() {
        retryIndex = 0;
        fillAdList();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        this.loader = new AdLoader(context);
        this.loader.setRunningState(controller.isRunning() ? 1 : 0);
        this.loader.setAutoRefresh(this.autoRefresh);
        this.loader.setListener(new AdLoadListener() {
            @Override
            public void onAdsLoaded(JSONObject currentAd) {
                AdLogger.getInstance().info(getClass(), "EB-onAdsLoaded:" + currentAd);
                try {
                    // Moving the reference before rendering frees currentView for the next load,
                    // while render and later onAdResult work on previousView. If the referent is
                    // gone, get() returns null and the resulting exception lands in the catch,
                    // which moves on to retryNextAd.
                    MisadexBannerView.this.previousView = MisadexBannerView.this.currentView;
                    MisadexBannerView.this.currentView = null;

                    AdData ad = new AdData(currentAd);
                    previousView.get().render(ad);
                }
                catch (Exception err) {
                    AdLogger.getInstance().error(getClass(), err);
                    retryNextAd();
                }
            }

            @Override
            public void onError(int errorCode) {
                AdLogger.getInstance().info(getClass(), "EB-onError:" + errorCode);
                try {
                    // currentView may be null here; the exception is ignored so the retry still
                    // runs.
                    removeView(MisadexBannerView.this.currentView.get());
                } catch (Exception err) { }
                retryNextAd();
            }
        });
    }

    private void fillAdList() {

        // Clearing first keeps repeated calls from stacking duplicate entries.
        adList.clear();

        if (this.width > 0 && this.height > 0) {
            adList.add("20");
        } else {
            if (this.controller.isRunning()) {
                adList.add("20");
            } else {
                adList.add("20");
            }
        }

        if (adList == null || adList.size() == 0) {
            return;
        }

        AdLogger.getInstance().debug(getClass(), "misadexAdList:" + adList.size());

        for (int i = 0; i < adList.size(); i++) {
            AdLogger.getInstance().debug(getClass(), "misadexAdList[" + i + "]:" + adList.get(i));
        }
    }

    @Override
    public void load() {

        AdLogger.getInstance().debug(getClass(), "------------query banner-----------");

        if (querying) {
            return;
        }

        querying = true;
        // Each load starts at the first ad source, whatever index the previous load reached.
        retryIndex = 0;

        if (this.controller != null) {
            // If controller is null, the key from the previous load is kept.
            this.adSlotId = this.controller.getMisadexKey();
        }

        // With no key, no request is made and the failure is reported at once; sendFailure also
        // clears querying.
        if (this.adSlotId == null) {
            this.sendFailure();
            return;
        }
        loader.setKey(this.adSlotId);

        // This drops only the reference. A view added earlier stays in the layout until the next
        // result.
        if (this.currentView != null) {
            this.currentView.clear();
            this.currentView = null;
        }

        if (adList == null || adList.size() == 0) {
            fillAdList();
        }

        if (adList == null || adList.size() == 0) {
            sendFailure();
            return;
        }

        // prepareQuery must run before loadAd so the request carries the controller's current
        // running state.
        prepareQuery();
        loadAd(retryIndex);
    }

    private void prepareQuery() {
        loader.setRunningState(controller.isRunning() ? 1 : 0);
        loader.setAutoRefresh(autoRefresh);
    }

    private void loadAd(int index) {
        try {
            // Slot height in dp: 50 by default, the requested height when both sizes are positive,
            // and 250 for controller ad type 2, which overrides a requested size. For example,
            // width 320, height 100 and type 2 give 250.
            int heightDp = 50;
            if (this.width > 0 && this.height > 0) {
                heightDp = this.height;
            }
            if (this.controller.getAdType() == 2) {
                heightDp = 250;
            }

            // parseInt throws on a non-numeric entry and get throws on an index past the end; the
            // catch turns either into sendFailure.
            int type = Integer.parseInt(adList.get(index));

            if (type == 20) {
                // misadex banner request
                if (width != 0 && height != 0) {
                    // The size constructor skips the tiled background image. The other constructor
                    // gets 3 for controller type 2, which WebBannerView sizes as 300x250, and 1
                    // otherwise.
                    currentView = new WeakReference<>(new WebBannerView(this, context, adSlotId, width, height));
                } else {
                    if (controller.getAdType() == 2) {
                        currentView = new WeakReference<>(new WebBannerView(this, context, adSlotId, 3));
                    } else {
                        currentView = new WeakReference<>(new WebBannerView(this, context, adSlotId, 1));
                    }
                }

                if (currentView.get() != null) {
                    currentView.get().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            AdManager.getInstance().dpToPx(context, heightDp)));
                    // Kept invisible until WebBannerView reports that the page is ready.
                    currentView.get().setVisibility(View.INVISIBLE);
                    addView(currentView.get());
                    if ((this.width != 0 && this.height != 0)) {
                        // The request variant matches the view built above, so the returned ad
                        // suits that view's size.
                        loader.requestBanner(width, height);
                    } else {
                        if (controller.getAdType() == 2) {
                            this.loader.requestLargeBanner();
                        } else {
                            this.loader.requestBanner();
                        }
                    }

                } else {
                    sendFailure();
                    return;
                }
            } else {
                sendFailure();
                return;
            }

        } catch (Exception err) {
            AdLogger.getInstance().error(getClass(), err);
            sendFailure();
        }
    }

    @Override
    public void clearMessageHandler() {
        // Children are removed first; while attached, each WebBannerView's detach handler then
        // stops and destroys its web view.
        this.removeAllViews();
        super.clearMessageHandler();
    }

    @Override
    public void sendFailure() {
        // Clearing querying lets the next load run.
        querying = false;
        super.sendFailure();
    }

    public void retryNextAd() {
        // Posted to the main looper so loadAd, which adds views, runs on the UI thread whichever
        // thread called this. With one entry, retryIndex 0 is not below size-1 = 0, so the first
        // retry ends in sendFailure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (retryIndex < adList.size() - 1) {
                    retryIndex ++;
                    loadAd(retryIndex);
                } else {
                    sendFailure();
                }
            }
        });
    }

    public void animateIn(View v) {
        if (controller == null) {
            return;
        }

        AdController.AnimationType type = this.controller.getAnimationType();

        if (type == AdController.AnimationType.SLIDE_LEFT_TO_RIGHT) {
            // Slides in from one parent width to the left to its resting place over 300 ms;
            // fillAfter holds the end position.
            TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            ani.setDuration(300);
            ani.setFillAfter(true);

            v.startAnimation(ani);
        } else if (type == AdController.AnimationType.SLIDE_RIGHT_TO_LEFT) {
            TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            ani.setDuration(300);
            ani.setFillAfter(true);

            v.startAnimation(ani);
        } else if (type == AdController.AnimationType.ROTATE) {
            // Scales the width from 1 to 0 about the centre. With two REVERSE repeats it runs
            // three times (1 to 0, 0 to 1, 1 to 0), 600 ms in all, and because fillAfter is false
            // the view is shown at full width afterwards.
            ScaleAnimation ani = new ScaleAnimation(1,0,1,1,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ani.setRepeatCount(2);
            ani.setRepeatMode(Animation.REVERSE);
            ani.setDuration(200);
            ani.setFillAfter(false);

            v.startAnimation(ani);
        }
    }

    public void onAdResult(int result) {

        // Cleared first so a new load can begin even if the steps below throw.
        querying = false;

        // Views of earlier loads are removed once the new one is shown.
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i) != previousView.get()) removeViewAt(i);

        // Only result 1 reports the selected platform. sendSuccess is called for any result.
        if (this.controller != null && result == 1) {
            // Controller ad type 2 reports the in-article platform; any other type reports the
            // banner platform.
            if (this.controller.getAdType() == 2) {
                this.controller.onPlatformSelected(this.controller.getAdListener().getInArticlePlatform());
            } else {
                this.controller.onPlatformSelected(this.controller.getAdListener().getBannerPlatform());
            }
        }

        this.sendSuccess();
    }
}
