// Stand-in for the Amazon Publisher Services (APS) SDK: only the members BannerAPS calls.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
