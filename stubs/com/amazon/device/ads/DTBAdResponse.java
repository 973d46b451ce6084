// Stand-in for the Amazon Publisher Services (APS) SDK: only the members BannerAPS calls.
package com.amazon.device.ads;

public class DTBAdResponse {
    final String slotUUID;
    final int width;
    final int height;

    DTBAdResponse(DTBAdSize size) {
        this.slotUUID = size.slotUUID;
        this.width = size.width;
        this.height = size.height;
    }
}
