// Stand-in for the Google Mobile Ads SDK: only the members BannerAdmob2/BannerAPS call.
// A load fills when the ad unit id is set, otherwise it fails with ERROR_CODE_INVALID_REQUEST;
// the result is posted on the main looper. A destroyed view, or one whose Activity is finishing,
// reports nothing.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.standin.AdPlaceholder;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) return;
        // An unset ad unit id fails through the listener here, while the Google Mobile Ads SDK's
        // loadAd throws IllegalStateException when the ad size or unit id is unset, and the ad
        // size is never checked here.
        final boolean fill = !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) return;
                if (fill) {
                    AdPlaceholder.show(AdView.this, "admob", 0xFF1565C0);
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
