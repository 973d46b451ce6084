/*
 * initialize binds the activity and marks the network usable only when the ad config contains
 * "pangle". attachBanner then requests one 320x50 banner, adds its view to the given layout once
 * it loads, and reports load or failure to the listener.
 */
package lib.page.core.ad.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import lib.page.core.ad.BannerController
import lib.page.core.util.Logger

/**
 * Banner for the "pangle" network.
 */
object PangleBanner : BaseBannerAd() {
    override fun getNetworkName(): String {
        return "pangle"
    }

    fun initialize(activity: Activity): PangleBanner {
        super.bindActivity(activity)
        // Without a config entry for this network, every later attach fails at once with "NOT init
        // SDK".
        initialized = adConfig.contains(networkName)
        return this
    }

    override fun attachBanner(layout: ViewGroup, listener: BannerController.BannerListener): View? {
        super.attachBanner(layout, listener)
        if (!initialized) {
            listener.onFail(this, "NOT init SDK")
            return null
        }

        // Only the first call starts a request; later calls just return whatever view is stored.
        if (!attaching) {
            attaching = true
            Logger.info("BannerPangle try to attach()!!")

            val request = PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50)
            PAGBannerAd.loadAd(adConfig.getKey(networkName), request, object : PAGBannerAdLoadListener {
                override fun onAdLoaded(ad: PAGBannerAd) {
                    val view = ad.bannerView
                    layout.addView(view)
                    adView = view
                    listener.onLoad(this@PangleBanner)
                }

                override fun onError(code: Int, message: String) {
                    listener.onFail(this@PangleBanner, message)
                }
            })
        }
        // The load is asynchronous, so adView is still null here until onAdLoaded has run.
        return adView
    }
}
