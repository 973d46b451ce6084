// Stand-in for the Facebook Audience Network SDK: only the members FacebookBannerAd calls.
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The code is stored but cannot be read, while the SDK's AdError also has getErrorCode().
     */
    public String getErrorMessage() {
        return message;
    }
}
