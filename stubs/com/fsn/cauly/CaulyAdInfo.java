// Stand-in for the Cauly SDK: only the members CaulyBannerAd calls.
package com.fsn.cauly;

public class CaulyAdInfo {
    final String appCode;
    final int reloadInterval;

    CaulyAdInfo(String appCode, int reloadInterval) {
        this.appCode = appCode;
        this.reloadInterval = reloadInterval;
    }
}
