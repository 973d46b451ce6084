// Stand-in for the PubNative HyBid SDK: only the members PubNativeBanner calls.
package net.pubnative.lite.sdk;

import android.app.Application;

public class HyBid {
    static String appToken;

    public static void initialize(String appToken, Application application) {
        HyBid.appToken = appToken;
    }
}
