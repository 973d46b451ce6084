// Stand-in for the Mezzo SDK's (com.adsdk.core) AdViewHolder: BannerAdView2 only declares a field
// of this type, so it has no members.
package com.adsdk.core.util;

public class AdViewHolder {
}
