// Stand-in for the Mezzo SDK's (com.mz.common) Open Measurement session of image banners.
package com.mz.common.om;

import android.content.Context;

public class OMBanner_Native extends OMCommon {
    public OMBanner_Native(Context context) {
    }
}
