// Stand-in for the Mezzo SDK's (com.mz.common) preferences: one private prefs file, which
// AdUtils.requestAdId also writes.
package com.mz.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {
    public static final String PREFS_NAME = "mz_ad_prefs";
    private final SharedPreferences prefs;

    public AdPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean exist(String key) {
        return prefs.contains(key);
    }
}
