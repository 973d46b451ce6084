/*
 * Returns fixed platform keys for the banner and in-article slots; both are "7", a built-in banner
 * key of AdConfigStore.
 */
package com.misadex.core.manager;

/**
 * Holds the platform keys chosen for the banner and the in-article slots.
 */
public class AdEventListener {
    private String bannerPlatform = "7";
    private String inArticlePlatform = "7";

    public AdEventListener() {
    }

    public String getBannerPlatform() {
        return bannerPlatform;
    }

    public String getInArticlePlatform() {
        return inArticlePlatform;
    }
}
