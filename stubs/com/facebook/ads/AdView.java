// Stand-in for the Facebook Audience Network SDK: only the members FacebookBannerAd calls.
// A load fills for a non-empty placement id and fails otherwise; the result is posted on the main
// looper. A destroyed view, or one whose Activity is finishing, reports nothing.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.standin.AdPlaceholder;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls onAdClicked or onLoggingImpression, which the SDK calls on a click and on a
     * logged impression.
     */
    public void loadAd() {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(AdView.this, new AdError(1001, "No fill: invalid placement id \"" + placementId + "\""));
                } else {
                    AdPlaceholder.show(AdView.this, "facebook", 0xFF283593);
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
