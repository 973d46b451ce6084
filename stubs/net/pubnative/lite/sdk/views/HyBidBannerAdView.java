// Stand-in for the PubNative HyBid SDK: only the members PubNativeBanner calls.
// A load fills for a non-empty zone id and fails otherwise, posted on the main looper. A destroyed
// view reports nothing.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.standin.AdPlaceholder;

public class HyBidBannerAdView extends PNAdView {
    private boolean destroyed = false;

    public HyBidBannerAdView(Context context) {
        super(context);
    }

    public void load(final String zoneId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (TextUtils.isEmpty(zoneId)) {
                    listener.onAdLoadFailed(new Exception("Invalid zone id provided"));
                } else {
                    AdPlaceholder.show(HyBidBannerAdView.this, "pubnative", 0xFF4E342E);
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
