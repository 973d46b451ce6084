// Stand-in for the Google Mobile Ads SDK: only the members BannerAdmob2/BannerAPS call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final String app = context.getPackageName();
        // Unlike Google Mobile Ads, this stub initializes nothing; it only posts the completion
        // callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public String toString() {
                        return "initialized for " + app;
                    }
                });
            }
        });
    }
}
