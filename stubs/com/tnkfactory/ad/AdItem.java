// Stand-in for the TNK ad SDK (banner part): only the members TnkBannerAd calls.
package com.tnkfactory.ad;

public class AdItem {
    final String placementId;

    AdItem(String placementId) {
        this.placementId = placementId;
    }
}
