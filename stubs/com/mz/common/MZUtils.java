// Stand-in for the Mezzo SDK's (com.mz.common) MZUtils: colour text, foreground and network checks.
package com.mz.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MZUtils {
    /** "FFFFFF" becomes "#FFFFFF"; text that already has "#" is returned as it is. */
    public static String checkColorFormat(String color) {
        return color.startsWith("#") ? color : "#" + color;
    }

    /** True while this process runs at foreground importance. */
    public static boolean isForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
