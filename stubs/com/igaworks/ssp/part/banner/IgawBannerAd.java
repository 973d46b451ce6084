// Stand-in for the IGAWorks AdPopcorn SSP SDK: only the members AdPopcornBannerAd calls.
// A load fills for a non-empty placement id while the SDK is initialised and fails otherwise,
// posted on the main looper.
package com.igaworks.ssp.part.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.BannerAnimType;
import com.igaworks.ssp.IgawSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;
import com.standin.AdPlaceholder;

public class IgawBannerAd extends FrameLayout {
    private String placementId;
    private AdSize adSize;
    private int refreshTime;
    private BannerAnimType animType;
    private IBannerEventCallbackListener listener;

    public IgawBannerAd(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setBannerAnimType(BannerAnimType animType) {
        this.animType = animType;
    }

    public void setBannerEventCallbackListener(IBannerEventCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a fill with a local placeholder and makes no network request, whereas the real SDK
     * fetches the banner from its ad server.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (IgawSSP.context == null) {
                    listener.OnBannerAdReceiveFailed(new SSPErrorCode(1001, "SDK not initialized"));
                } else if (TextUtils.isEmpty(placementId)) {
                    listener.OnBannerAdReceiveFailed(new SSPErrorCode(1000, "Invalid placement id"));
                } else {
                    AdPlaceholder.show(IgawBannerAd.this, "adpopcorn", 0xFFC62828);
                    listener.OnBannerAdReceiveSuccess();
                }
            }
        });
    }
}
