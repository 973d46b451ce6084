// Stand-in ad creative shared by the ad SDK stand-ins: what a stand-in banner view shows once it
// fills, a solid band of banner height (50 dp) in the network's own colour with the network's name
// as its word.
package com.standin;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AdPlaceholder {
    private AdPlaceholder() {}

    /** Replaces what the banner view shows with the network's band. */
    public static void show(ViewGroup banner, String network, int color) {
        TextView band = new TextView(banner.getContext());
        band.setText(network);
        band.setGravity(Gravity.CENTER);
        band.setTextColor(Color.WHITE);
        band.setBackgroundColor(color);
        int height = Math.round(50 * banner.getResources().getDisplayMetrics().density);
        banner.removeAllViews();
        banner.addView(band, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
