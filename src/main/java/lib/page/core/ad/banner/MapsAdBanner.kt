/*
 * Singleton banner that, when the shared ad config has an entry for its network name, builds an ad
 * view from a "/"-separated key, adds it to the caller's layout and reports results to a
 * BannerListener. bindActivity must run first: it stores the activity through the base class and
 * sets initialized, which attachBanner checks before anything else. The base-class attaching flag
 * limits view creation to the first successful pass, and destroy stops whatever view adView holds.
 */
package lib.page.core.ad.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.adsdk.core.view.BannerAdView2 as AdView
import com.mz.common.listener.AdListener
import lib.page.core.BaseApplication2
import lib.page.core.R
import lib.page.core.ad.BannerController.BannerListener
import lib.page.core.util.Logger

object MapsAdBanner : BaseBannerAd() {

    private var adKey: String? = null


    override fun bindActivity(activity: Activity): BaseBannerAd {
        return initBanner(activity)
    }

    /**
     * Returns this same object, so the caller can chain; the base binding runs before initSdk.
     */
    fun initBanner(activity: Activity) =
        this.apply {
            super.bindActivity(activity)
            initSdk()
        }

    private fun initSdk() {
        // No SDK call happens here; readiness depends only on the config containing "man".
        initialized = adConfig.contains(networkName)
    }


    public override fun attachBanner(layout: ViewGroup, listener: BannerListener): View? {
        super.attachBanner(layout, listener)
        // Without a config entry the listener gets a failure and no view is added.
        if (!initialized) {
            listener.onFail(this, "NOT init SDK")
            return null
        }
        // attaching is never reset in this object, so later calls skip creation and return the
        // current adView, which stays null if the first createBannerView returned null.
        if (!attaching) {
            attaching = true
            Logger.info("BannerMan try to attach()!!")
            val ad = createBannerView()
            if (ad != null) {
                ad.setAdListener(object : AdListener {
                    override fun onChargeableBannerType(v: View?, chargeable: Boolean) {
                        // Callbacks from any view other than the stored one are ignored;
                        // chargeable and non-chargeable banners both count as a load.
                        if (adView == v) {
                            if (chargeable) Logger.debug("-------> chargeable advertise !!!") else Logger.debug("-------> Non chargeable advertise !!")
                            listener.onLoad(this@MapsAdBanner)
                        }
                    }

                    override fun onFailedToReceive(v: View?, errorCode: Int) {
                        if (adView === v) {
                            Logger.debug("-------> errorCode=$errorCode")
                            // Code 0 ends here without notifying the listener.
                            if (errorCode == 0) return

                            listener.onFail(this@MapsAdBanner, getErrorMsg(errorCode))
                        }
                    }

                    override fun onInterClose(v: View?) {
                    }

                    override fun onAdClick(v: View?) {
                    }
                })

                layout.addView(ad)
                // adView must hold this view before ad.startBannerRequest() runs, since the listener drops
                // callbacks whose view differs from adView.
                adView = ad
                ad.startBannerRequest()
            }
        }
        return adView
    }


    private fun createBannerView(): AdView? {
        // The key is re-read from config on each creation; a missing key makes the method return
        // null.
        adKey = adConfig.getKey(networkName)
        if (adKey != null) {

            // A key with fewer than three parts, e.g. "12/34", makes parts[2] throw; that and any
            // other exception here yield null.
            try {
                // The key holds three "/"-separated parts passed to the ad view
                val parts: Array<String> = adKey!!.split("/").toTypedArray()
                val appCode = parts[0]
                val appId = parts[1]
                val appName = parts[2]
                return AdView(activity, 0, 0, 1).apply {
                    setPublisherInfo(appCode, appId, appName)
                    setStoreurl(BaseApplication2.getAppContext().resources.getString(R.string.google_url_1))
                    setKeyword("")
                    setExternal("")
                    setLoaction(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun destroy() {
        (adView as? AdView)?.let {
            it.stopBanner()
            it.removeAllViews()
        }
    }

    // Use to detect situations where the ad request failed.
    private fun getErrorMsg(errorCode: Int): String {
        // Any code not listed maps to "unKnown".
        return when (errorCode) {
            0 -> "광고 성공"
            3 -> "광고 클릭"
            -700 -> "광고 소진"
            -100 -> "(ERROR)네트워크"
            -300 -> "(ERROR)API 형식 오류"
            -200 -> "(ERROR)서버"
            -800 -> "(ERROR)예외 오류"
            -900 -> "(ERROR)광고 생성 불가"
            -500, -400 -> "(ERROR)ID 오류"
            -3000 -> "(ERROR)파일 형식"
            -1000 -> "광고 요청 어뷰징"
            -2000 -> "광고 API TIME OUT"
            -8000 -> "Wrong call"
            else -> "unKnown"
        }
    }

    /**
     * Key used for the contains and getKey lookups.
     */
    override fun getNetworkName(): String = "man"
}
