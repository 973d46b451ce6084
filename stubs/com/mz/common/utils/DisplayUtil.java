// Stand-in for the Mezzo SDK's (com.mz.common) display helper: dp to pixels.
package com.mz.common.utils;

import android.content.Context;

public class DisplayUtil {
    public static int DPFromPixel(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
