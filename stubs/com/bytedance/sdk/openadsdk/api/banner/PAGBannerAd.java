// Stand-in for the Pangle (PAG) SDK banner API: only the members PangleBanner calls.
// A load fills for a non-empty placement id and fails otherwise, posted on the main looper. The
// banner view is built on the application context, as the SDK holds no Activity.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.standin.AdPlaceholder;

public abstract class PAGBannerAd {
    public abstract View getBannerView();

    public static void loadAd(final String placementId, final PAGBannerRequest request,
                              final PAGBannerAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(40006, "The placement id is empty");
                    return;
                }
                final FrameLayout view = new FrameLayout(applicationContext());
                AdPlaceholder.show(view, "pangle", 0xFF37474F);
                listener.onAdLoaded(new PAGBannerAd() {
                    @Override
                    public View getBannerView() {
                        return view;
                    }
                });
            }
        });
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
