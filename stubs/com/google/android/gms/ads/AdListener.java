// Stand-in for the Google Mobile Ads SDK: only the members BannerAdmob2/BannerAPS call.
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {}

    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}
}
