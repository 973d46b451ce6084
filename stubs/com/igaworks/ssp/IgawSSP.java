// Stand-in for the IGAWorks AdPopcorn SSP SDK: only the members AdPopcornBannerAd calls. Banners
// load only between init and destroy.
package com.igaworks.ssp;

import android.content.Context;

public class IgawSSP {
    public static Context context;

    public static void init(Context context) {
        IgawSSP.context = context.getApplicationContext();
    }

    public static void destroy() {
        context = null;
    }
}
