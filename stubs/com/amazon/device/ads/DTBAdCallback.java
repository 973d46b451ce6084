// Stand-in for the Amazon Publisher Services (APS) SDK: only the members BannerAPS calls.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
