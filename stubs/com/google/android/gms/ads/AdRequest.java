// Stand-in for the Google Mobile Ads SDK: only the members BannerAdmob2/BannerAPS call.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code the SDK reports when an ad unit id is missing or invalid. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    public static class Builder {
        public Builder() {}

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
