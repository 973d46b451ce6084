/*
 * Shows a full-width AdMob banner that is 50 high, once initialize has bound the activity. The SDK
 * is started only when the config lists "admob", but initialized is set either way. attachBanner
 * creates and loads the view and stores it as adView at once. AdmobListener forwards load and
 * failure results to the BannerListener, and TimeoutTask reports a failure if attaching is still
 * set after a second.
 */
package lib.page.core.ad.banner

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import lib.page.core.R
import lib.page.core.ad.BannerController
import lib.page.core.util.Logger

object BannerAdmob2: BaseBannerAd() {
    override fun getNetworkName(): String {
        return "admob"
    }

    private var bannerKey: String? = null

    fun initialize(activity: Activity): BannerAdmob2 {
        super.bindActivity(activity)
        initAdMobSdk()
        return this
    }

    private fun initAdMobSdk() {
        // Initialize the Google Mobile Ads SDK
        if (adConfig.contains(networkName)) {
            MobileAds.initialize(activity, InitCallback)
        }
        // Set even when admob is absent from the config, so the init check in attachBanner never
        // rejects this network.
        initialized = true
    }

    override fun attachBanner(layout: ViewGroup, listener: BannerController.BannerListener): View? {
        super.attachBanner(layout, listener)
        if (!initialized) {
            listener.onFail(this@BannerAdmob2, "NOT init SDK")
            return null
        }

        if (!attaching) {
            attaching = true
            Logger.info("BannerAdMob try to attach()!!")

            val bannerView = createBanner()
            // Set before loadAd so this request's callbacks reach AdmobListener.
            bannerView.adListener = AdmobListener(listener)
            bannerView.loadAd(AdRequest.Builder().build())

            layout.addView(bannerView)
            // Unlike the APS banner, adView is set right away, before any load result arrives.
            adView = bannerView
        }
        return adView
    }

    private fun createBanner(): AdView {
        bannerKey = adConfig.getKey(networkName)
        // Create a new ad view.
        val adView = AdView(activity)
        adView.setAdSize(AdSize(AdSize.FULL_WIDTH, 50))
        adView.adUnitId = bannerKey
        adView.setTag(R.id.adview_type_tag, networkName)
        return adView
    }

    // 신청 움직임을 타임아웃 시키기 위한 Task
    override fun resetAttachingAfterDelay(listener: BannerController.BannerListener) {
        // Handler() with no argument posts to the calling thread's looper, so this must be called
        // on a thread that has one; the task runs after 1000 ms.
        Handler().postDelayed(TimeoutTask(listener), 1000)
    }

    fun remove() {
        if (adView is AdView) {
            (adView as AdView).let {
                it.destroy()
                // Destroyed first, then the listener is cleared so the destroyed view's callbacks
                // no longer reach the BannerListener.
                it.adListener = null
            }
        }
    }

    internal class TimeoutTask(private val listener: BannerController.BannerListener) :
        Runnable {
        override fun run() {
            // Reports a failure only if attaching is still true when the delay ends; nothing in
            // this object sets it back to false.
            if (attaching) {
                listener.onFail(
                    BannerAdmob2,
                    "Wating time out."
                )
            }
        }
    }

    class AdmobListener(
        private val listener: BannerController.BannerListener,
    ) : AdListener() {
        override fun onAdLoaded() {
            // Results that arrive while attaching is false are dropped without reaching the
            // listener.
            if (attaching) {
                super.onAdLoaded()
                listener.onLoad(BannerAdmob2)
            }
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            if (attaching) {
                super.onAdFailedToLoad(errorCode)
                // The numeric error code becomes the failure message; for example, 3 is passed as
                // "3".
                listener.onFail(
                    BannerAdmob2,
                    errorCode.toString()
                )
            }
        }
    }

    object InitCallback : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {
            Logger.debug("admob onInitializationComplete(): $status")
        }
    }
}
