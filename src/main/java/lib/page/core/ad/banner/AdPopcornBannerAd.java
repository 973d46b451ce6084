/*
 * Wraps the AdPopcorn SSP SDK as one shared banner source. getInstance creates or rebinds the
 * single instance, and initialize binds the Activity and ad container through the base class
 * before starting the SDK, but only when the rotation config lists "adpopcorn". attachBanner
 * builds a 320x50 banner from the configured key, registers callbacks that forward load and
 * failure to the BannerController listener, starts loading and adds the view to the group at once.
 * The attaching flag from the base class blocks a second attach from building another view until
 * it is cleared.
 */
package lib.page.core.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.BannerAnimType;
import com.igaworks.ssp.IgawSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.banner.IgawBannerAd;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

import lib.page.core.ad.BannerController;
import lib.page.core.util.Logger;

/**
 * Banner for the "adpopcorn" network, kept as one instance per process. getInstance binds
 * each new Activity passed to it.
 */
public class AdPopcornBannerAd extends BaseBannerAd {
    private static AdPopcornBannerAd ourInstance = null;
    private String placementId;

    @Override
    public BaseBannerAd bindActivity(Activity activity) {
        return initialize(activity);
    }

    /**
     * The instance is rebound only when the Activity differs by reference, so repeated calls from
     * the same screen do not start the SDK again.
     */
    public static AdPopcornBannerAd getInstance(Activity activity){
        if (ourInstance == null) {
            ourInstance = new AdPopcornBannerAd().initialize(activity);
        } else if (ourInstance.activity != activity) {
            ourInstance.initialize(activity);
        }
        return ourInstance;
    }

    private AdPopcornBannerAd() {}

    public AdPopcornBannerAd initialize(Activity activity) {
        // Binding has to come first because initSdk hands the bound activity to the SDK.
        super.bindActivity(activity);
        initSdk();
        return this;
    }

    private void initSdk() {
        // On a fresh instance whose config lacks this network, initialized stays false and every
        // attachBanner reports "NOT init SDK".
        if (adConfig.contains(getNetworkName())) {
            IgawSSP.init(activity);
            initialized = true;
        }
    }

    @Override
    public View attachBanner(final ViewGroup group, final BannerController.BannerListener listener) {
        // The base call runs before the init check. It clears the group when no attempt is in
        // flight and posts the one-second reset of attaching.
        super.attachBanner(group, listener);
        if (!initialized) {
            listener.onFail(this, "NOT init SDK");
            return null;
        }

        // While an attempt is in flight the method only returns the current adView, which is null
        // until the first attempt has stored a view.
        if (!attaching) {
            attaching = true;
            Logger.debug("AdPopcorn try to attach()!!");

            IgawBannerAd bannerAd = createBannerAd();
            bannerAd.setBannerEventCallbackListener(new IBannerEventCallbackListener() {
                @Override
                public void OnBannerAdReceiveSuccess() {
                    listener.onLoad(AdPopcornBannerAd.this);
                }

                @Override
                public void OnBannerAdReceiveFailed(SSPErrorCode sspErrorCode) {
                    String message = "ResultCode : " + sspErrorCode.getErrorCode() +
                            ", ResultMsg : " + sspErrorCode.getErrorMessage();
                    listener.onFail(AdPopcornBannerAd.this, message);
                }
            });
            bannerAd.loadAd();

            group.addView(bannerAd);
            // The view is stored as soon as it is added, not when it loads, so callers get it even
            // if loading later fails.
            adView = bannerAd;
        }
       return adView;
    }

    private IgawBannerAd createBannerAd() {
        placementId = adConfig.getKey(getNetworkName());

        IgawBannerAd bannerAd = new IgawBannerAd(activity);
        bannerAd.setPlacementId(placementId);
        bannerAd.setAdSize(AdSize.BANNER_320x50);
        bannerAd.setRefreshTime(-1);
        bannerAd.setBannerAnimType(BannerAnimType.NONE);
        return bannerAd;
    }

    public void destroy(){
        // This is a static SDK call and is not tied to the current adView. The instance is dropped,
        // so the next getInstance initialises the SDK again.
        IgawSSP.destroy();
        ourInstance = null;
    }

    @Override
    public String getNetworkName() {
        return "adpopcorn";
    }
}
