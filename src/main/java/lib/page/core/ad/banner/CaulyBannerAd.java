/*
 * Wraps the Cauly SDK as one shared banner source. The SDK needs no global start here, so initSdk
 * only checks that the rotation config lists "cauly". Each attachBanner destroys the previous
 * Cauly view. It then builds a new view from ad info made with the configured key, wires its
 * callbacks to the BannerController listener, and adds the view to the group. getInstance keeps
 * one instance and rebinds it when a different Activity is passed.
 */
package lib.page.core.ad.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;

import lib.page.core.ad.BannerController;
import lib.page.core.util.Logger;

/**
 * Banner for the "cauly" network, kept as one instance per process. getInstance binds
 * each new Activity passed to it.
 */
public class CaulyBannerAd extends BaseBannerAd {
    private static CaulyBannerAd ourInstance = null;
    private String placementId;

    @Override
    public BaseBannerAd bindActivity(Activity activity) {
        return initialize(activity);
    }

    /**
     * The instance is rebound only when the Activity differs by reference. initSdk then sets
     * initialized again, and it never clears the flag.
     */
    public static CaulyBannerAd getInstance(Activity activity){
        if (ourInstance == null) {
            ourInstance = new CaulyBannerAd().initialize(activity);
        } else if (ourInstance.activity != activity) {
            ourInstance.initialize(activity);
        }
        return ourInstance;
    }

    private CaulyBannerAd() {}

    public CaulyBannerAd initialize(Activity activity) {
        super.bindActivity(activity);
        initSdk();
        return this;
    }

    private void initSdk() {
        if (adConfig.contains(getNetworkName())) {
            initialized = true;
        }
    }

    @Override
    public View attachBanner(final ViewGroup group, final BannerController.BannerListener listener) {
        // The base call clears the group and posts the reset of attaching. It does this before the
        // init check, so the group is emptied even when the SDK is not ready.
        super.attachBanner(group, listener);

        if (!initialized) {
            listener.onFail(this, "NOT init SDK");
            return null;
        }

        // During an attempt the call returns the current adView unchanged. The reset posted by the
        // base call clears attaching one second later.
        if (!attaching) {
            attaching = true;
            Logger.debug("Cauly try to attach()");
            // The previous view has left the group; its reload timer stops here.
            destroy();

            CaulyAdView caulyAdView = createBannerView();
            caulyAdView.setAdViewListener(new CaulyAdViewListener() {
                @Override
                public void onReceiveAd(CaulyAdView caulyAdView, boolean isChargeableAd) {
                    listener.onLoad(CaulyBannerAd.this);
                }

                @Override
                public void onFailedToReceiveAd(CaulyAdView caulyAdView, int errorCode, String errorMsg) {
                    // The failed view is destroyed before the listener hears of it. adView still
                    // refers to that view until the next attempt replaces it.
                    caulyAdView.destroy();
                    String message = "ErrorCode : " + errorCode + ", ErrorMsg : " + errorMsg;
                    listener.onFail(CaulyBannerAd.this, message);
                }

                @Override
                public void onShowLandingScreen(CaulyAdView caulyAdView) {
                    Logger.debug("banner AD landing screen opened.");
                }

                @Override
                public void onCloseLandingScreen(CaulyAdView caulyAdView) {
                    Logger.debug("banner AD landing screen closed.");
                }
            });
            group.addView(caulyAdView);
            adView = caulyAdView;
        }

        return adView;
    }

    private CaulyAdView createBannerView() {
        // The key is read again on every attach, so a changed config entry is picked up by the
        // next banner.
        placementId = adConfig.getKey(getNetworkName());

        // The builder fixes the banner height and effect, turns off the default banner and dynamic
        // reload, sets a reload interval of 120 and enables lock.
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(placementId).
                bannerHeight("Fixed").
                effect("None")
                .enableDefaultBannerAd(false)
                .dynamicReloadInterval(false)
                .reloadInterval(120)
                .enableLock(true)
                .build();

        CaulyAdView adView = new CaulyAdView(activity);
        adView.setAdInfo(adInfo);
        return adView;
    }

    public void destroy(){
        // Before the first attach adView is null, so this does nothing.
        if (adView != null && adView instanceof CaulyAdView) {
            Log.d("test", "((CaulyAdView)mAdView).destroy()!!!");
            ((CaulyAdView) adView).destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "cauly";
    }
}
