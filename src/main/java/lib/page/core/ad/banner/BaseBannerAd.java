/*
 * Holds the state every network banner shares: the bound Activity, the ad container looked up by
 * id, the rotation config, the current view, and the initialized and attaching flags. Subclasses
 * call attachBanner first so it can clear the group and start the timer that later releases
 * attaching.
 */
package lib.page.core.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import lib.page.core.R;
import lib.page.core.ad.AdRotation;
import lib.page.core.ad.BannerController;

public abstract class BaseBannerAd {

    protected Activity activity;
    protected final int adLayoutId = R.id.ad_layout;
    protected final int adIdResId = R.id.ad_id;

    protected AdRotation adConfig;
    protected ViewGroup container;
    protected boolean initialized = false;
    protected View adView;
    protected boolean attaching = false;

    protected BaseBannerAd() {
        adConfig = AdRotation.getInstance();
    }

    public BaseBannerAd bindActivity(Activity activity) {
        this.activity = activity;
        // findViewById returns null when the Activity's layout has no view with this id.
        container = activity.findViewById(adLayoutId);
        return this;
    }

    public View attachBanner(final ViewGroup viewGroup, final BannerController.BannerListener listener) {
        // Views are removed only when no attempt is in flight, so a repeated call does not remove
        // a banner that is still loading.
        if (!attaching) {
            viewGroup.removeAllViews();
        }

        resetAttachingAfterDelay(listener);
        return adView;
    }


    // Clears the attaching flag one second after an attach attempt.
    protected void resetAttachingAfterDelay(final BannerController.BannerListener listener) {
        // new Handler() uses the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setAttaching(false);
            }
        }, 1000);
    }

    public void setAttaching(boolean attaching) {
        this.attaching = attaching;
    }

    public abstract String getNetworkName();
}
