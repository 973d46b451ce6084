// Stand-in for the Mezzo SDK's (com.mz.common) Open Measurement session of web banners.
package com.mz.common.om;

import android.content.Context;

public class OMBanner_Webview extends OMCommon {
    public OMBanner_Webview(Context context) {
    }
}
