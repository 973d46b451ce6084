// Stand-in for the TNK ad SDK (banner part): only the members TnkBannerAd calls.
// A load fills for a non-empty placement id and fails otherwise, posted on the main looper.
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.standin.AdPlaceholder;

public class BannerAdView extends FrameLayout {
    private final String placementId;
    private AdListener listener;

    public BannerAdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                AdItem item = new AdItem(placementId);
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(item, new AdError("No ad: empty placement id"));
                } else {
                    AdPlaceholder.show(BannerAdView.this, "tnk", 0xFF2E7D32);
                    listener.onLoad(item);
                }
            }
        });
    }
}
