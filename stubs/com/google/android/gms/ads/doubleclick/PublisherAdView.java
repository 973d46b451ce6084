// Stand-in for the Google Mobile Ads SDK: only the members BannerAdmob2/BannerAPS call.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.standin.AdPlaceholder;

public class PublisherAdView extends FrameLayout {
    private PublisherAdRequest request;

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * Shows a placeholder; the real SDK fetches an ad online.
     */
    public void loadAd(PublisherAdRequest request) {
        this.request = request;
        // Its one caller, BannerAPS, loads it with an aps bid.
        AdPlaceholder.show(this, "aps", 0xFFBF360C);
    }
}
