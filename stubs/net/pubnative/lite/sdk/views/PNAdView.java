// Stand-in for the PubNative HyBid SDK: only the members PubNativeBanner calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.RelativeLayout;

public class PNAdView extends RelativeLayout {
    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }

    public PNAdView(Context context) {
        super(context);
    }
}
