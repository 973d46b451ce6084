/*
 * Wraps the Tnk SDK as one shared banner source. initSdk only checks that the config lists "tnk".
 * attachBanner builds a BannerAdView from the configured key and forwards load and error to the
 * BannerController listener. It adds the view to the group and stores it before starting the load.
 * The base timer clears attaching one second after each call.
 */
package lib.page.core.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.BannerAdView;

import lib.page.core.ad.BannerController;
import lib.page.core.util.Logger;

/**
 * Banner for the "tnk" network, kept as one instance per process. getInstance binds
 * each new Activity passed to it.
 */
public class TnkBannerAd extends BaseBannerAd {
    private static TnkBannerAd ourInstance = null;
    private String placementId;

    @Override
    public BaseBannerAd bindActivity(Activity activity) {
        return initialize(activity);
    }

    /**
     * The instance is rebound only when a different Activity is passed, by reference.
     */
    public static TnkBannerAd getInstance(Activity activity){
        if (ourInstance == null) {
            ourInstance = new TnkBannerAd().initialize(activity);
        } else if (ourInstance.activity != activity) {
            ourInstance.initialize(activity);
        }
        return ourInstance;
    }

    private TnkBannerAd() {}

    public TnkBannerAd initialize(Activity activity) {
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
        // The base call clears the group when no attempt is in flight and schedules the flag
        // reset. It runs even when initialized is false.
        super.attachBanner(group, listener);
        if (!initialized) {
            listener.onFail(this, "NOT init SDK");
            return null;
        }

        if (!attaching) {
            attaching = true;
            Logger.debug("BannerTnk try to attach()!!");
            BannerAdView bannerAd = createBannerView();
            bannerAd.setListener(new AdListener() {

                @Override
                public void onLoad(AdItem adItem) {
                    super.onLoad(adItem);
                    listener.onLoad(TnkBannerAd.this);
                }

                @Override
                public void onError(AdItem adItem, AdError error) {
                    super.onError(adItem, error);
                    // Only the SDK's message text is passed on. The failed view stays in the group
                    // and in adView.
                    listener.onFail(TnkBannerAd.this, error.getMessage());
                }
            });

            // The view is added and stored before load starts, so the caller gets it at once even
            // if loading later fails.
            group.addView(bannerAd);
            adView = bannerAd;
            bannerAd.load();
        }
        return adView;
    }

    private BannerAdView createBannerView() {
        // The key is read again on every attach, so a config change reaches the next banner.
        placementId = adConfig.getKey(getNetworkName());
        return new BannerAdView(activity, placementId);
    }

    @Override
    public String getNetworkName() {
        return "tnk";
    }

    public void destroy(){
    }
}
