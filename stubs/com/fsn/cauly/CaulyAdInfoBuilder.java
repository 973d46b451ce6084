// Stand-in for the Cauly SDK: only the members CaulyBannerAd calls.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    private final String appCode;
    private String bannerHeight;
    private String effect;
    private boolean defaultBannerAd;
    private boolean dynamicReloadInterval;
    private int reloadInterval;
    private boolean lock;

    public CaulyAdInfoBuilder(String appCode) {
        this.appCode = appCode;
    }

    public CaulyAdInfoBuilder bannerHeight(String bannerHeight) {
        this.bannerHeight = bannerHeight;
        return this;
    }

    public CaulyAdInfoBuilder effect(String effect) {
        this.effect = effect;
        return this;
    }

    public CaulyAdInfoBuilder enableDefaultBannerAd(boolean enable) {
        this.defaultBannerAd = enable;
        return this;
    }

    public CaulyAdInfoBuilder dynamicReloadInterval(boolean dynamic) {
        this.dynamicReloadInterval = dynamic;
        return this;
    }

    public CaulyAdInfoBuilder reloadInterval(int seconds) {
        this.reloadInterval = seconds;
        return this;
    }

    public CaulyAdInfoBuilder enableLock(boolean lock) {
        this.lock = lock;
        return this;
    }

    /**
     * Keeps only the app code and reload interval and drops the banner height, effect,
     * default-banner, dynamic-reload and lock settings, which the Cauly SDK applies.
     */
    public CaulyAdInfo build() {
        return new CaulyAdInfo(appCode, reloadInterval);
    }
}
