/*
 * Tests the house banner path, in which MisaDexLoader's AdFixedController requests /misadex/banner
 * from MisadexServer, shows a WebBannerView and sends codes to a Recorder. Slot slot1 is added
 * with a delay of 30 before each test. tearDown interrupts leftover refresh threads before
 * stopping the server. Because the web view runs no page, finishPage reports it loaded so the
 * controller can go on. Tests cover loading through AdRotation and MisaDexBannerAd, single
 * failures for an unknown slot and for no fill, the page timeout, clicks and refresh.
 */
package com.misadex.core

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.misadex.core.platform.misadex.banner.WebBannerView
import com.misadex.server.MisadexServer
import lib.page.core.R
import lib.page.core.ad.AdRotation
import lib.page.core.ad.BannerController
import lib.page.core.ad.banner.BaseBannerAd
import lib.page.core.ad.banner.MisaDexBannerAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The house banner, through MisaDexBannerAd and MisaDexLoader. */
@RunWith(RobolectricTestRunner::class)
class MisaDexLoaderTest {
    private lateinit var server: MisadexServer
    private lateinit var activity: Activity
    private val app = Recorder()

    @Before
    fun setUp() {
        server = startServer()
        server.addSlot("slot1", 30)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        stopRefreshThreads()
        server.stop()
    }

    /**
     * Loads a 320 by 50 banner for the key and returns the loader's private controller field, read
     * by reflection.
     */
    private fun load(key: String = "slot1"): AdFixedController {
        val loader = MisaDexLoader(key)
        loader.init(activity)
        loader.loadBanner(320, 50, app)
        return loader.field("controller")
    }

    @Test
    fun bannerLoadsThroughTheRotation() {
        // The rotation gets the app's own misadex key and a misadex entry in its rolling list,
        // added only when absent so repeated runs do not duplicate it.
        val key = activity.getString(R.string.misadex_api_key)
        server.addSlot(key, 30)
        val rotation = AdRotation.getInstance()
        rotation.field<MutableMap<String, String>>("keys")["misadex"] = key
        rotation.field<MutableList<String>>("rollingList").let { if ("misadex" !in it) it.add("misadex") }
        val events = mutableListOf<String>()
        val listener = object : BannerController.BannerListener {
            override fun onLoad(adNetwork: BaseBannerAd) { events.add("load") }
            override fun onFail(adNetwork: BaseBannerAd, error: String) { events.add("fail:$error") }
        }
        val group = FrameLayout(activity)
        activity.setContentView(group)
        val banner = MisaDexBannerAd.getInstance(activity)
        banner.bindActivity(activity)
        banner.setAttaching(false)
        banner.attachBanner(group, listener)

        // The loader created inside MisaDexBannerAd is reached by reflection so its page can be
        // marked finished, which is what produces the load event.
        banner.field<MisaDexLoader>("misaDexLoader").field<AdFixedController>("controller").finishPage()

        assertEquals(listOf("load"), events)
        val container = group.getChildAt(0) as AdContainer
        val web = descendants(container).filterIsInstance<WebBannerView>().single()
        assertTrue(web.isShown)
        assertEquals(listOf("/misadex/banner?key=$key&w=320&h=50&type=1&running=0&auto=0"), server.requests("/misadex/banner"))
    }

    /** The app hears -1 once, and nothing more is requested after it. */
    private fun failsOnce(key: String, bannerRequests: Int) {
        // After the first failure, 1.2 s of real time and a looper pass give any retry time to
        // appear, so a single -1 and the request count show that nothing followed.
        load(key)
        waitUntil("failure") { app.codes.isNotEmpty() }
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(-1), app.codes)
        assertEquals(bannerRequests, server.requests("/misadex/banner").size)
    }

    @Test
    fun unknownSlotFailsOnce() = failsOnce("nokey", 0)

    @Test
    fun noFillFailsOnce() {
        // With fill off, the slot still gets one banner request before the failure.
        server.setFill("slot1", false)
        failsOnce("slot1", 1)
    }

    @Test
    fun pageTimeOutFails() {
        val c = load()
        waitUntil("web view") { c.webView() != null }
        // Four seconds of looper time without a finished page is enough for the page timeout to
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        waitUntil("failure") { app.codes.isNotEmpty() }
        assertEquals(listOf(-1), app.codes)
    }

    @Test
    fun clickOpensClickUrlAndReportsClick() {
        val c = load()
        c.finishPage()
        descendants(c.adContainer).filterIsInstance<WebBannerView>().single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), app.codes)
        val opened = shadowOf(activity).nextStartedActivity.dataString
        // A banner click URL has key=slot1 and type=1; the app first heard 1 for the load and then
        // 2 for the click.
        assertEquals(server.url() + "/misadex/click?key=slot1&platform=1&type=1&mode=1", opened)
    }

    @Test
    fun bannerRefreshesAfterItsDelay() {
        // A delay of 1 lets the refresh arrive within finishPage(2), which waits for a second web
        // view before finishing that page.
        server.addSlot("fast", 1)
        val c = load("fast")
        c.finishPage()
        c.finishPage(2)
        assertEquals(2, server.requests("/misadex/banner").size)
        // The new ad replaces the old one in the same slot; the app was told once.
        val webs = descendants(c.adContainer).filterIsInstance<WebBannerView>()
        // Only one web view is left in the container, and it and every parent up to the container
        // are visible.
        assertTrue(webs.single().visibleUpTo(c.adContainer))
        assertEquals(listOf(1), app.codes)
    }
}
