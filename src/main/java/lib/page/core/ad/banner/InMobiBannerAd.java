/*
 * Wraps the InMobi SDK as one shared banner source. initSdk starts the SDK with an app id from
 * string resources and sets logging to errors only, and it does so only when the config lists
 * "inmobi". attachBanner creates, sizes and loads a banner, but the banner is added to the group
 * and stored in adView only in the load-success callback. Until then the returned view is the
 * previous banner, or null. As in the Facebook class, the one-second timer reports "Wating time
 * out." when attaching is still set, and it does not clear the flag.
 */
package lib.page.core.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import lib.page.core.BaseApplication2;
import lib.page.core.R;
import lib.page.core.ad.BannerController;
import lib.page.core.util.Logger;

/**
 * Banner for the "inmobi" network, kept as one instance per process. getInstance binds
 * each new Activity passed to it.
 */
public class InMobiBannerAd extends BaseBannerAd {
    private static InMobiBannerAd ourInstance = null;
    private String placementId;

    @Override
    public BaseBannerAd bindActivity(Activity activity) {
        return initialize(activity);
    }

    /**
     * The instance is rebound only for a different Activity, which starts the SDK again with that
     * Activity.
     */
    public static InMobiBannerAd getInstance(Activity activity){
        if (ourInstance == null) {
            ourInstance = new InMobiBannerAd().initialize(activity);
        } else if (ourInstance.activity != activity) {
            ourInstance.initialize(activity);
        }
        return ourInstance;
    }

    private InMobiBannerAd() {}

    public InMobiBannerAd initialize(Activity activity) {
        super.bindActivity(activity);
        initSdk();
        return this;
    }

    private void initSdk() {
        if (adConfig.contains(getNetworkName())) {
            // The app id is read from the application context's resources, while the SDK itself is
            // started with the bound Activity.
            InMobiSdk.init(activity, BaseApplication2.getAppContext().getResources().getString(R.string.inmobi_app_id));
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
            initialized = true;
        }
    }

    @Override
    public View attachBanner(final ViewGroup group, final BannerController.BannerListener listener) {
        // The base call clears the group only when no attempt is in flight. It then posts this
        // class's timeout.
        super.attachBanner(group, listener);
        if (!initialized) {
            listener.onFail(this, "NOT init SDK");
            return null;
        }

        if (!attaching) {
            attaching = true;
            Logger.debug("BannerInMobi try to attach()");

            // Until the load succeeds, the new banner is held only by this local and the listener.
            final InMobiBanner adView = createBanner();
            BannerAdEventListener bannerListener = new BannerAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner inmobiBanner) {
                    super.onAdLoadSucceeded(inmobiBanner);
                    // If attaching was cleared before the result arrived, the loaded banner is
                    // neither added nor reported.
                    if (attaching) {
                        // The banner joins the group only here, after the group was cleared at the
                        // start of the attach.
                        group.addView(inmobiBanner);
                        InMobiBannerAd.this.adView = inmobiBanner;
                        listener.onLoad(InMobiBannerAd.this);
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inmobiBanner, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(inmobiBanner, status);
                    if (attaching) {
                        listener.onFail(InMobiBannerAd.this, status.getMessage());
                        // Only the banner that failed is destroyed; adView keeps the last loaded one.
                        inmobiBanner.destroy();
                    }
                }

                @Override
                public void onAdDisplayed(InMobiBanner ad) {
                    super.onAdDisplayed(ad);
                    Logger.debug("inmobi onAdDisplayed()");
                }

                @Override
                public void onAdDismissed(InMobiBanner ad) {
                    super.onAdDismissed(ad);
                    Logger.debug("inmobi onAdDismissed()");
                }

                @Override
                public void onUserLeftApplication(InMobiBanner ad) {
                    super.onUserLeftApplication(ad);
                    Logger.debug("inmobi onUserLeftApplication()");
                }

                @Override
                public void onAdClicked(InMobiBanner ad, Map<Object, Object> info) {
                    super.onAdClicked(ad, info);
                    Logger.debug("inmobi onAdClicked()");
                }

                @Override
                public void onRewardsUnlocked(InMobiBanner ad, Map<Object, Object> rewards) {
                    super.onRewardsUnlocked(ad, rewards);
                    Logger.debug("inmobi onRewardsUnlocked()");
                }

                @Override
                public void onRequestPayloadCreated(byte[] payload) {
                    super.onRequestPayloadCreated(payload);
                    Logger.debug("inmobi onRequestPayloadCreated()");
                }

                @Override
                public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
                    super.onRequestPayloadCreationFailed(status);
                    Logger.debug("inmobi onRequestPayloadCreationFailed()");
                }
            };
            adView.setListener(bannerListener);
            // Get the Layout Params of the ad banner
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(320), dpToPx(50));
            // Setting the Layout Params in the InMobi Ad Unit
            adView.setLayoutParams(layoutParams);
            adView.load();
        }

        return this.adView;
    }

    private InMobiBanner createBanner(){
        placementId = adConfig.getKey(getNetworkName());
        // The configured key must parse as a long. Long.valueOf throws NumberFormatException for
        // any other text, and also for null.
        InMobiBanner adView = new InMobiBanner(activity, Long.valueOf(placementId));
        // Animation, tag and refresh interval are set once here, so every banner from this class
        // shares them.
        adView.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
        adView.setTag(R.id.adview_type_tag, "inmobi");
        adView.setRefreshInterval(30);
        return adView;
    }

    @Override
    protected void resetAttachingAfterDelay(final BannerController.BannerListener listener) {
        // A timeout is posted on every attachBanner call. attaching stays true until something
        // calls setAttaching(false).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attaching) {
                    listener.onFail(InMobiBannerAd.this, "Wating time out.");
                }
            }
        }, 1000);
    }

    public void destroy(){
        // instanceof is false for null, so this does nothing before a banner has loaded.
        if (adView instanceof InMobiBanner) {
            ((InMobiBanner) adView).destroy();
        }
    }

    private int dpToPx(int dp) {
        // Multiplies dp by the screen density and rounds. For example, at density 2.75, 320 dp
        // gives 880 px, and 50 dp gives 137.5, which rounds to 138.
        return Math.round(dp * (activity.getResources().getDisplayMetrics().density));
    }

    @Override
    public String getNetworkName() {
        return "inmobi";
    }
}
