// Stand-in for the TNK ad SDK (banner part): only the members TnkBannerAd calls.
package com.tnkfactory.ad;

public abstract class AdListener {
    public AdListener() {}

    public void onLoad(AdItem adItem) {}

    public void onError(AdItem adItem, AdError error) {}
}
