// Stand-in for the InMobi SDK: only the members InMobiBannerAd calls.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    static String accountId;
    static LogLevel logLevel = LogLevel.NONE;

    public enum LogLevel { NONE, ERROR, DEBUG }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
