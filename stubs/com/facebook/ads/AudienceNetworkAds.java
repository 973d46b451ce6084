// Stand-in for the Facebook Audience Network SDK: only the members FacebookBannerAd calls.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    static boolean initialized = false;

    /**
     * Only sets a flag, while the SDK starts its own setup here.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
