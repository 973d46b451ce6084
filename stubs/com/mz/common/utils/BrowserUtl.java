// Stand-in for the Mezzo SDK's (com.mz.common) browser launcher: opens the URL with ACTION_VIEW in
// a new task, posted to the main thread (callers run it on worker threads).
package com.mz.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class BrowserUtl {
    /** The flag is not used: the stand-in always opens the system browser. */
    public static void callBrowser(final Context context, boolean unused, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
