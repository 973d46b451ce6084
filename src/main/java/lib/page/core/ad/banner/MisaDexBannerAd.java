/*
 * Wraps the MisaDex loader as one shared banner source. Unlike the other networks, initSdk reads
 * the configured key and creates and initialises the loader there. A changed key therefore only
 * takes effect on the next initialize. attachBanner passes a Handler to loadBanner for a 320x50
 * banner, and the loader replies through messages. Code 1 carries the ad View, which is then
 * stored, added to the group and reported as loaded. Code -1 reports failure, and code 2 is only
 * logged.
 */
package lib.page.core.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.core.MisaDexLoader;

import lib.page.core.ad.BannerController;
import lib.page.core.util.Logger;

/**
 * Banner for the "misadex" network, kept as one instance per process. getInstance binds
 * each new Activity passed to it.
 */
public class MisaDexBannerAd extends BaseBannerAd {
    private static MisaDexBannerAd ourInstance = null;
    public static boolean enabled = true;
    private MisaDexLoader misaDexLoader;
    private String placementId;

    @Override
    public BaseBannerAd bindActivity(Activity activity) {
        return initialize(activity);
    }

    public static MisaDexBannerAd getInstance(Activity activity){
        if (ourInstance == null) {
            ourInstance = new MisaDexBannerAd().initialize(activity);
        } else if (ourInstance.activity != activity) {
            // Rebinding to a new Activity creates a fresh loader and initialises it with that
            // Activity.
            ourInstance.initialize(activity);
        }
        return ourInstance;
    }

    private MisaDexBannerAd() {}

    public MisaDexBannerAd initialize(Activity activity) {
        super.bindActivity(activity);
        initSdk();
        return this;
    }

    private void initSdk() {
        if (adConfig.contains(getNetworkName())) {
            placementId = adConfig.getKey(getNetworkName());
            misaDexLoader = new MisaDexLoader(placementId);
            misaDexLoader.init(activity);
            initialized = true;
        }
    }

    @Override
    public View attachBanner(final ViewGroup group, final BannerController.BannerListener listener) {
        super.attachBanner(group, listener);
        if (!initialized) {
            listener.onFail(this, "NOT init SDK");
            return null;
        }

        if (!attaching) {
            attaching = true;
            Logger.debug("BannerMisaDex try to attach()!!");

            // The anonymous Handler uses the calling thread's Looper, so the loader's messages are
            // handled on the thread that called attachBanner.
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    // Any exception while handling a message is caught and ignored, including a
                    // ClassCastException when obj is not a View. The listener then hears nothing
                    // for that message.
                    try {
                        switch (msg.what) {
                            // 成功
                            case 1:
                                // The field is replaced before the view is added, so adView always
                                // names the latest loaded banner.
                                adView = (View) msg.obj;
                                group.addView(adView);
                                listener.onLoad(MisaDexBannerAd.this);
                                break;
                            // 失敗
                            case -1:
                                listener.onFail(MisaDexBannerAd.this, "BannerMisaDex ERROR");
                                break;
                            // 点击
                            case 2:
                                Logger.info("MisaDex onClickAd");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            };

            // The method returns before any message arrives, so it gives back the previous adView,
            // or null on the first attempt.
            if (misaDexLoader != null) misaDexLoader.loadBanner(320, 50, handler);
        }

        return adView;
    }

    @Override
    public String getNetworkName() {
        return "misadex";
    }

    public void destroy(){
    }
}
