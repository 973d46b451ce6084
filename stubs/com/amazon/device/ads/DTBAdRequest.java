// Stand-in for the Amazon Publisher Services (APS) SDK: only the members BannerAPS calls.
// A bid succeeds for a slot with a UUID and fails otherwise; the answer is posted on the main
// looper, and dropped once stop() was called.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];
    private boolean stopped = false;

    public DTBAdRequest() {}

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (stopped) return;
                for (DTBAdSize size : sizes) {
                    if (!TextUtils.isEmpty(size.slotUUID)) {
                        callback.onSuccess(new DTBAdResponse(size));
                        return;
                    }
                }
                callback.onFailure(new AdError("No bid: no slot UUID in the request"));
            }
        });
    }

    public void stop() {
        stopped = true;
    }
}
