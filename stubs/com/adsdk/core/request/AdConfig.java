// Stand-in for the Mezzo SDK's (com.adsdk.core) AdConfig: the ad server's URLs. The host is the
// system property "mezzo.host" (tests point it at MezzoServer); by default a placeholder host.
package com.adsdk.core.request;

import android.content.Context;

public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public static String getHost() {
        return System.getProperty("mezzo.host", "https://ad.mezzo.example");
    }

    public String getNativeBannerUrl(Context context) {
        return getHost() + "/mz/banner/native";
    }

    public String getWebBannerUrl(Context context) {
        return getHost() + "/mz/banner/web";
    }

    public String getSspUrl(Context context) {
        return getHost() + "/mz/ssp";
    }

    public static String getLogoLinkUrl(Context context) {
        return getHost() + "/mz/logo";
    }
}
