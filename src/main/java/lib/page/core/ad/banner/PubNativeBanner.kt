/*
 * Singleton banner backed by the HyBid SDK. When the ad config lists its network name,
 * bindActivity initializes HyBid with an app token from resources and marks the object
 * initialized. attachBanner then creates a HyBidBannerAdView, starts loading it with the config
 * key, adds it to the layout and forwards load or failure to the BannerListener. destroy releases
 * the held view.
 */
package lib.page.core.ad.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import lib.page.core.BaseApplication2
import lib.page.core.R
import lib.page.core.ad.BannerController.BannerListener
import lib.page.core.util.Logger
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.views.HyBidBannerAdView
import net.pubnative.lite.sdk.views.PNAdView

object PubNativeBanner : BaseBannerAd() {

    private var appToken: String? = null

    override fun bindActivity(activity: Activity): BaseBannerAd {
        return initBanner(activity)
    }

    fun initBanner(activity: Activity) =
        this.apply {
            super.bindActivity(activity)
            initSdk()
        }

    private fun initSdk() {
        // Without a config entry HyBid is never initialized and initialized is not set here, so
        // attachBanner reports "NOT init SDK".
        if (adConfig.contains(networkName)) {
            val appContext = BaseApplication2.getAppContext()
            appToken = appContext.resources.getString(R.string.pubnative_app_token)
            HyBid.initialize(appToken, activity.application)
            initialized = true
        }
    }


    public override fun attachBanner(layout: ViewGroup, listener: BannerListener): View? {
        super.attachBanner(layout, listener)
        if (!initialized) {
            listener.onFail(this, "NOT init SDK")
            return null
        }
        // attaching is never reset in this object, so repeated calls return the first view.
        if (!attaching) {
            attaching = true
            Logger.info("BannerPubNative try to attach()!!")
            val ad = createBanner()

            // Loading starts before the view joins the layout, and callbacks are not checked
            // against adView.
            ad.load(adConfig.getKey(networkName), object : PNAdView.Listener {
                override fun onAdLoaded() {
                    listener.onLoad(this@PubNativeBanner)
                }

                override fun onAdLoadFailed(throwable: Throwable?) {
                    // The message passed on is null when the throwable or its message is null.
                    listener.onFail(this@PubNativeBanner, throwable?.message)
                }

                override fun onAdImpression() {
                    Logger.debug("BannerPubNative onAdImpression()")

                }

                override fun onAdClick() {
                    Logger.debug("BannerPubNative onAdClick()")
                }
            })

            layout.addView(ad)
            adView = ad
        }
        return adView
    }

    private fun createBanner(): HyBidBannerAdView {
        return HyBidBannerAdView(activity)
    }

    fun destroy() {
        (adView as? HyBidBannerAdView)?.let {
            it.destroy()
        }
    }

    /**
     * Key used for the contains and getKey lookups.
     */
    override fun getNetworkName(): String = "pubnative"
}
