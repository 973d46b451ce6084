// Stand-in for the Mezzo SDK's (com.mz.common) TraceGPS: location tracing is not done, so both
// calls do nothing.
package com.mz.common;

import android.content.Context;

public class TraceGPS {
    public static void GetDeviceLocation(Context context) {
    }

    public static void GpsTraceStop() {
    }
}
