// Stand-in for the InMobi SDK: only the members InMobiBannerAd calls.
// A load fills for a positive placement id and fails otherwise; the result is posted on the main
// looper. A destroyed banner, or one whose Activity is finishing, reports nothing.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.standin.AdPlaceholder;

public class InMobiBanner extends RelativeLayout {
    public enum AnimationType { ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS }

    private final long placementId;
    private AnimationType animationType = AnimationType.ANIMATION_OFF;
    private int refreshInterval;
    private BannerAdEventListener listener;
    private boolean destroyed = false;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setAnimationType(AnimationType type) {
        this.animationType = type;
    }

    public void setRefreshInterval(int seconds) {
        this.refreshInterval = seconds;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Decides fill from the placement id alone and makes no network request, whereas the real SDK
     * fetches the banner from InMobi's ad servers.
     */
    public void load() {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (placementId > 0) {
                    AdPlaceholder.show(InMobiBanner.this, "inmobi", 0xFF00695C);
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                } else {
                    listener.onAdLoadFailed(InMobiBanner.this,
                            new InMobiAdRequestStatus("Invalid placement id: " + placementId));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
