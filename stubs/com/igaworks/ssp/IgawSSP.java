// Stand-in for the IGAWorks AdPopcorn SSP SDK: only the members AdPopcornBannerAd calls.
package com.igaworks.ssp;

import android.content.Context;

public class IgawSSP {
    static Context context;

    public static void init(Context context) {
        IgawSSP.context = context.getApplicationContext();
    }

    public static void destroy() {
        context = null;
    }
}
