/*
 * Wraps Facebook Audience Network as one shared banner source. initSdk starts the SDK only when
 * the config lists "facebook". attachBanner builds a 50-dp-high AdView from the configured key,
 * tags it, starts loading and adds it to the group at once. The listener forwards load and error
 * only while attaching is true. This class replaces the base timer: after one second it reports
 * "Wating time out." if attaching is still set, and it does not clear the flag.
 */
package lib.page.core.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import lib.page.core.R;
import lib.page.core.ad.BannerController;
import lib.page.core.util.Logger;

/**
 * Banner for the "facebook" network, kept as one instance per process. getInstance binds
 * each new Activity passed to it.
 */
public class FacebookBannerAd extends BaseBannerAd {
    private static FacebookBannerAd ourInstance = null;
    private String placementId;

    @Override
    public BaseBannerAd bindActivity(Activity activity) {
        return initialize(activity);
    }

    /**
     * The instance is rebound only for a different Activity. Each rebind calls
     * AudienceNetworkAds.initialize again when the config lists this network.
     */
    public static FacebookBannerAd getInstance(Activity activity){
        if (ourInstance == null) {
            ourInstance = new FacebookBannerAd().initialize(activity);
        } else if (ourInstance.activity != activity) {
            ourInstance.initialize(activity);
        }
        return ourInstance;
    }

    private FacebookBannerAd() {}

    public FacebookBannerAd initialize(Activity activity) {
        super.bindActivity(activity);
        initSdk();
        return this;
    }

    private void initSdk() {
        if (adConfig.contains(getNetworkName())) {
            AudienceNetworkAds.initialize(activity);
            initialized = true;
        }
    }

    @Override
    public View attachBanner(final ViewGroup group, final BannerController.BannerListener listener) {
        // The base call clears the group and posts this class's timeout instead of the flag reset.
        super.attachBanner(group, listener);

        if (!initialized) {
            listener.onFail(this, "NOT init SDK");
            return null;
        }

        if (!attaching) {
            attaching = true;
            Logger.debug("BannerFacebook try to attach()!!");

            // This local view shadows the field of the same name. The field is assigned only after
            // the view is added to the group.
            AdView adView = createAdView();
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Results that arrive after something has called setAttaching(false) are
                    // dropped and not forwarded.
                    if (attaching) {
                        listener.onFail(FacebookBannerAd.this, adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (attaching) {
                        listener.onLoad(FacebookBannerAd.this);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {}

                @Override
                public void onLoggingImpression(Ad ad) {}
            };
            adView.setAdListener(adListener);
            adView.loadAd();
            group.addView(adView);
            this.adView = adView;
        }
        return this.adView;
    }

    private AdView createAdView() {
        placementId = adConfig.getKey(getNetworkName());
        AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
        // The view carries its network name under adview_type_tag, so code holding only the View
        // can tell which network made it.
        adView.setTag(R.id.adview_type_tag, "facebook");
        return adView;
    }

    @Override
    protected void resetAttachingAfterDelay(final BannerController.BannerListener listener) {
        // A timeout is posted on every attachBanner call, including calls made while an attempt is
        // in flight. attaching stays true until something calls setAttaching(false).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attaching) {
                    listener.onFail(FacebookBannerAd.this, "Wating time out.");
                }
            }
        }, 1000);
    }

    public void destroy(){
        // instanceof is false for null, so this does nothing before the first attach.
        if (adView instanceof AdView) {
            ((AdView) adView).destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "facebook";
    }
}
