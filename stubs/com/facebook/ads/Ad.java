// Stand-in for the Facebook Audience Network SDK: only the members FacebookBannerAd calls.
package com.facebook.ads;

public interface Ad {
}
