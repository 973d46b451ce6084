/*
 * Fetches an Amazon Publisher Services bid for a 320x50 slot and loads it into a Google publisher
 * banner. initialize binds the activity and registers the SDK only when the config lists "aps".
 * attachBanner then builds a new request and view, and AttachCallback turns the bid into the
 * view's ad request and reports back to the listener.
 */
package lib.page.core.ad.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.google.android.gms.ads.doubleclick.PublisherAdView
import lib.page.core.R
import lib.page.core.ad.BannerController
import lib.page.core.util.Logger

/**
 * Amazon Publisher Services
 */
object BannerAPS : BaseBannerAd() {
    override fun getNetworkName(): String {
        return "aps"
    }
    /**
     * Slot key is read from the config on each createBanner call and passed as the slot id of the
     * 320x50 size.
     */
    private var slotKey: String? = null
    private lateinit var dtbLoader: DTBAdRequest

    fun initialize(activity: Activity): BannerAPS {
        super.bindActivity(activity)
        initSdk()
        return this
    }

    private fun initSdk() {
        if (adConfig.contains(networkName)) {
            val applicationId = activity.resources.getString(R.string.aps_app_id)
            AdRegistration.getInstance(applicationId, activity.application)
            initialized = true
        }
    }

    override fun attachBanner(layout: ViewGroup, listener: BannerController.BannerListener): View? {
        super.attachBanner(layout, listener)

        // Only set when aps is in the rotation, so a disabled type fails every
        // attach here.
        if (!initialized) {
            listener.onFail(
                this,
                "NOT init SDK"
            )
            return null
        }

        // While a request is pending, further calls add no view and start no request; they only
        // return the current adView.
        if (!attaching) {
            attaching = true

            Logger.info("BannerAPS try to attach()!!")

            val bannerView = createBanner()
            layout.addView(bannerView)
            // Call the loadAd method with the DTBAdCallback object
            dtbLoader.loadAd(AttachCallback(listener, bannerView))
        }
        // adView is assigned only in AttachCallback.onSuccess, so right after a new request is
        // started this is still the earlier value.
        return adView
    }

    private fun createBanner(): PublisherAdView {
        slotKey = adConfig.getKey(networkName)
        dtbLoader = DTBAdRequest()
        // The view returned below gets no size or ad unit here; it loads the request that
        // onSuccess builds from the bid response.
        dtbLoader.setSizes(DTBAdSize(320, 50, slotKey))

        return PublisherAdView(activity)
    }

    fun remove() {
        if (adView is PublisherAdView) {
            // adView only becomes a PublisherAdView in onSuccess, which runs after createBanner
            // has assigned dtbLoader.
            dtbLoader.stop()
        }
    }

    class AttachCallback(
        private val listener: BannerController.BannerListener,
        private val view: PublisherAdView
    ) : DTBAdCallback {
        override fun onFailure(adError: AdError) {
            listener.onFail(BannerAPS, adError.message)
        }

        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            Logger.debug("BannerAPS onSuccess()")
            // pass the AdResponse into the PublisherAdRequest Builder
            val adRequest =
                DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).build()

            view.loadAd(adRequest)

            adView = view
            // onLoad is reported as soon as the view's load is started, without waiting for the
            // view's own result.
            listener.onLoad(BannerAPS)
        }
    }
}
