/*
 * Writes debug, info and error lines to android.util.Log, tagged by the calling class.
 */
package com.misadex.core.log;

import android.content.Context;
import android.util.Log;

/**
 * Logger of the misadex SDK on android.util.Log. The tag is "misadex" plus the simple name of the
 * class given (or "misadex" alone for null).
 */
public class AdLogger {
    private static AdLogger instance;
    private Context context;

    public static AdLogger getInstance() {
        if (instance == null) {
            instance = new AdLogger();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private String tag(Class<?> cls) {
        // Example: passing AdManager.class gives the tag "misadex AdManager".
        return cls == null ? "misadex" : "misadex " + cls.getSimpleName();
    }

    public void debug(Class<?> cls, String message) {
        Log.d(tag(cls), message);
    }

    public void info(Class<?> cls, String message) {
        Log.i(tag(cls), message);
    }

    public void error(Class<?> cls, Throwable error) {
        // The message is the throwable's toString, or "null" for a null error, and the stack trace
        // is logged with it.
        Log.e(tag(cls), String.valueOf(error), error);
    }
}
