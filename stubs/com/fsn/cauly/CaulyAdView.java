// Stand-in for the Cauly SDK: only the members CaulyBannerAd calls.
// The view requests its ad once it is attached to a window: it fills for a non-empty app code and
// fails otherwise, posted on the main looper. A destroyed view reports nothing.
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.standin.AdPlaceholder;

public class CaulyAdView extends RelativeLayout {
    private CaulyAdInfo adInfo;
    private CaulyAdViewListener listener;
    private boolean destroyed = false;

    public CaulyAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setAdViewListener(CaulyAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks once per attach and never reloads, though the info carries a reload interval that
        // the Cauly view refreshes on, and it never calls the landing-screen callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (adInfo != null && !TextUtils.isEmpty(adInfo.appCode)) {
                    AdPlaceholder.show(CaulyAdView.this, "cauly", 0xFF6A1B9A);
                    listener.onReceiveAd(CaulyAdView.this, true);
                } else {
                    listener.onFailedToReceiveAd(CaulyAdView.this, -100, "Invalid app code");
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
