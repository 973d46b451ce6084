// Stand-in for the Google Mobile Ads SDK: only the members BannerAdmob2/BannerAPS call.
package com.google.android.gms.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public class PublisherAdRequest {
    private final Map<String, String> targeting;

    private PublisherAdRequest(Map<String, String> targeting) {
        this.targeting = targeting;
    }

    public static class Builder {
        private final Map<String, String> targeting = new HashMap<>();

        public Builder() {}

        /** Custom targeting, as a bid response fills it in. */
        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            // Nothing reads this copy, while the SDK's request returns it from
            // getCustomTargeting().
            return new PublisherAdRequest(new HashMap<>(targeting));
        }
    }
}
