// Stand-in for the Mezzo SDK's (com.mz.common) banner listener.
package com.mz.common.listener;

import android.view.View;

public interface AdListener {
    void onChargeableBannerType(View v, boolean bcharge);

    void onFailedToReceive(View v, int errorCode);

    void onInterClose(View v);

    void onAdClick(View v);
}
