/*
 * Static wrappers over android.util.Log that all write under the tag PageCore. log writes at
 * verbose level and the others at debug, info and error.
 */
package lib.page.core.util;

import android.util.Log;

/**
 * Writes the app's messages to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "PageCore";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
