// Stand-in for the TNK ad SDK (banner part): only the members TnkBannerAd calls.
package com.tnkfactory.ad;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
