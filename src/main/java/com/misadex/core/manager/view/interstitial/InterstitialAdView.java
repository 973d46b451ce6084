/*
 * Wraps an AdView that takes the JSON reply. loadAd treats an AdView without children as a missing
 * or incomplete ad, and keeps the click URL only when a child was added. start attaches the AdView
 * at index 0, so it sits below views added later. setActive gates clicks; an accepted click first
 * tells the listener, then opens the URL through AdManager with codes 1, 2, 1 and the media key.
 */
package com.misadex.core.manager.view.interstitial;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.misadex.core.AdView;
import com.misadex.core.manager.AdManager;

import org.json.JSONObject;

/**
 * Full-screen image ad of InterstitialActivity. It shows the reply {ad:{img,imp,clk}} through an
 * AdView, which loads the image and sends the impression once attached. While active, a click
 * tells the click listener and opens the click URL with the media key.
 */
public class InterstitialAdView extends FrameLayout {
    private final String mediaKey;
    private final AdView adView;
    private OnClickListener clickListener;
    private String clickUrl;
    private boolean active = false;

    public InterstitialAdView(Context context, String mediaKey) {
        super(context);
        this.mediaKey = mediaKey;
        this.adView = new AdView(context) { };
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An inactive view ignores clicks entirely, including the listener.
                if (!active) return;
                if (clickListener != null) clickListener.onClick(v);
                AdManager.getInstance().handleClick(getContext(), clickUrl, mediaKey, 1, 2, 1);
            }
        });
    }

    /** True when the reply holds a complete ad (img, imp and clk). */
    public boolean loadAd(JSONObject response) {
        adView.loadAd(response);
        if (adView.getChildCount() == 0) return false;
        clickUrl = response.optJSONObject("ad").optString("clk");
        return true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Puts the ad on screen; it sends its impression when the screen attaches it. */
    public void start() {
        // The parent check makes repeated start calls add the view only once.
        if (adView.getParent() == null) addView(adView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void destroy() {
        adView.clear();
        removeAllViews();
    }
}
