// Stand-in for the Mezzo SDK's (com.mz.common) MzLog: logcat output, on only while ISLOG is set.
package com.mz.common;

import android.util.Log;

public class MzLog {
    private static final String TAG = "MZ";
    public static boolean ISLOG = false;

    public static void d(String msg) {
        if (ISLOG) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (ISLOG) Log.e(TAG, msg);
    }

    public static void i(String msg) {
        if (ISLOG) Log.i(TAG, msg);
    }

    public static void log(String msg) {
        if (ISLOG) Log.v(TAG, msg);
    }
}
