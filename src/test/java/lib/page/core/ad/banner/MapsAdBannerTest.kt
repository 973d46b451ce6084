/*
 * Tests MapsAdBanner, a shared banner object, against a MezzoServer for ad traffic and a
 * ClassListServer that puts the man network and its key into AdRotation. Each test starts with the
 * key code/id/name and resets the object's view and attaching flag. It then attaches into a
 * FrameLayout and runs the main looper in 10 ms steps until listener events or server requests
 * appear. The cases cover loading with one impression, server error codes, a refused media, a
 * short key, offline, clicks, rotation with a flip, the SSP path, destroy, OM-verified ads, image
 * caching and web SSP ads.
 */
package lib.page.core.ad.banner

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.webkit.WebView
import android.widget.FrameLayout
import com.adsdk.core.view.BannerAdView2
import com.mz.common.Flip3dAnimation
import com.mz.server.MezzoServer
import lib.page.core.ad.AdRotation
import lib.page.core.ad.BannerController
import lib.page.core.url.ClassListServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MapsAdBannerTest {
    private val server = MezzoServer()
    private val classList = ClassListServer()
    /**
     * Events go into a CopyOnWriteArrayList so waitUntil can read them whichever thread the
     * listener runs on.
     */
    private val events = CopyOnWriteArrayList<String>()
    private lateinit var activity: Activity
    private lateinit var layout: FrameLayout
    private val listener = object : BannerController.BannerListener {
        override fun onLoad(adNetwork: BaseBannerAd) {
            events.add("load")
        }

        override fun onFail(adNetwork: BaseBannerAd, error: String) {
            events.add("fail:$error")
        }
    }

    @Before
    fun setUp() {
        // The MezzoServer URL goes into mezzo.host and the class-list server into classlist.host
        // before any request is made.
        System.setProperty("mezzo.host", server.start())
        System.setProperty("classlist.host", classList.host)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        layout = FrameLayout(activity)
        activity.setContentView(layout)
        // The key splits on / into three parts, which verify sends as publisher=code, media=id and
        // section=name.
        setKey("code/id/name")
        // MapsAdBanner is a process-wide object: clear what an earlier test left behind.
        MapsAdBanner.initBanner(activity)
        MapsAdBanner.setAttaching(false)
        MapsAdBanner.adView = null
    }

    @After
    fun tearDown() {
        MapsAdBanner.destroy()
        server.stop()
        classList.stop()
    }

    /** Puts "man" with this key into the rotation through the class-list server, as the app gets it. */
    private fun setKey(key: String) {
        // A fresh API key each time, so the class-list answer and its served count belong to this
        // call alone.
        val apiKey = "mezzo-test-" + UUID.randomUUID()
        classList.answer(apiKey, JSONObject().put("ad", "man").put("keyset", JSONObject().put("man", key)).toString())
        AdRotation.getInstance().start(apiKey)
        waitUntil("class list") { classList.served(apiKey) > 0 }
        // A few looper steps let the fetched list take effect before the key is checked.
        runFor(20)
        assertEquals(key, AdRotation.getInstance().getKey("man"))
    }

    private fun attach(): View? {
        // The attaching flag is reset before every attach, so repeated attaches in one test all
        // start from the same state.
        MapsAdBanner.setAttaching(false)
        return MapsAdBanner.attachBanner(layout, listener)
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            // The failure message includes the events seen so far.
            assertTrue("timed out: $what; events=$events", System.currentTimeMillis() < end)
            runFor(1)
        }
    }

    private fun loaded(): BannerAdView2 {
        val view = attach() as BannerAdView2
        waitUntil("onLoad") { events.contains("load") }
        return view
    }

    private fun tap(view: BannerAdView2) {
        // A tap is a single ACTION_UP at 5,5, handed straight to the first child's onTouchEvent.
        view.getChildAt(0).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    /**
     * Drains every activity the test activity started and keeps the data URLs of ACTION_VIEW
     * intents; each call consumes what it reads.
     */
    private fun openedUrls(): List<String> =
        generateSequence { shadowOf(activity).nextStartedActivity }
            .filter { it.action == Intent.ACTION_VIEW }.map { it.dataString!! }.toList()

    /** Runs the main looper for a while (its clock moves 10 ms per step). */
    private fun runFor(steps: Int) = repeat(steps) {
        // Unlike the shared waitUntil, this moves the looper clock by 10 ms a step, so delayed
        // tasks fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }

    @Test
    fun bannerLoadsAndSendsOneImpression() {
        val view = loaded()
        assertEquals(layout, view.parent)
        // Verify is sent once with the three key parts.
        assertEquals(1, server.requests("/mz/verify").count { "publisher=code&media=id&section=name" in it })
        assertTrue(server.requests("/mz/banner/native").single().contains("media_type=1"))
        // The banner image is saved under filesDir/mezzo, then the publisher, media and section
        // parts, then image.
        assertTrue(File(activity.filesDir, "mezzo/code/id/name/image/banner0.png").length() > 0)
        waitUntil("impression") { server.requests("/mz/imp").isNotEmpty() }
        // A further 100 steps (1 s of looper time) show that no second impression follows.
        runFor(100)
        assertEquals(listOf("/mz/imp?ad=0"), server.requests("/mz/imp"))
        // notifyFailed(0) marks success: MapsAdBanner sends no onFail for it.
        assertEquals(listOf("load"), events)
    }

    @Test
    fun errorCodesReportMapsAdBannerMessages() {
        // The linked map keeps insertion order, so codes 1 to 5 and then the empty code are tried,
        // each on a fresh attach with events cleared.
        val expected = linkedMapOf("1" to "(ERROR)API 형식 오류", "2" to "(ERROR)ID 오류", "3" to "(ERROR)ID 오류",
            "4" to "unKnown", "5" to "광고 소진", "" to "(ERROR)서버")
        for ((code, message) in expected) {
            server.errorCode = code
            events.clear()
            attach()
            waitUntil("error $code") { events.isNotEmpty() }
            assertEquals("fail:$message", events.single())
        }
        // None of the error cases fetches an image.
        assertTrue(server.requests("/mz/img/").isEmpty())
    }

    @Test
    fun mediaTheServerDoesNotKnowIsRefused() {
        // With an empty media part, verify is refused and the attach fails before any native
        // banner request.
        setKey("code//name")
        attach()
        waitUntil("verify refused") { events.isNotEmpty() }
        assertEquals(listOf("fail:광고 요청 어뷰징"), events)
        assertTrue(server.requests("/mz/banner/native").isEmpty())
    }

    @Test
    fun keyWithFewerThanThreePartsGivesNoView() {
        // Two parts are too few: attach returns null and adds nothing, and over 50 steps there is
        // neither an event nor a verify call.
        setKey("12/34")
        assertNull(attach())
        assertEquals(0, layout.childCount)
        runFor(50)
        assertTrue(events.isEmpty() && server.requests("/mz/verify").isEmpty())
    }

    @Test
    fun offlineReportsNetworkError() {
        // With no active network the failure comes before any config request.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        attach()
        waitUntil("offline") { events.isNotEmpty() }
        assertEquals(listOf("fail:(ERROR)네트워크"), events)
        assertTrue(server.requests("/mz/config").isEmpty())
    }

    @Test
    fun clickSendsTrackingAndOpensLandingPage() {
        val view = loaded()
        tap(view)
        // The click reaches the listener through onFail, after the earlier load event.
        waitUntil("click tracking") { server.requests("/mz/click").isNotEmpty() }
        // A click is reported to MapsAdBanner as code 3.
        assertEquals(listOf("load", "fail:광고 클릭"), events)
        assertEquals(listOf("/mz/click?ad=0"), server.requests("/mz/click"))
        var opened = emptyList<String>()
        // The landing page may open after the tracking request, so started activities are polled.
        waitUntil("browser") { opened = openedUrls(); opened.isNotEmpty() }
        assertEquals(listOf(server.url() + "/mz/landing?ad=0"), opened)
    }

    @Test
    fun rotatesToTheNextAdAfterRotateTimeWithAFlip() {
        // With two ads and a rotate time of 1, the second image is not fetched within 500 ms of
        // looper time, and later a second load event arrives.
        server.adCount = 2
        server.rotateTime = "1"
        val view = loaded()
        runFor(50)
        assertTrue(server.requests("/mz/img/banner1.png").isEmpty())
        waitUntil("second ad") { events.count { it == "load" } == 2 }
        assertEquals(2, server.requests("/mz/banner/native").size)
        assertEquals(listOf("/mz/imp?ad=0", "/mz/imp?ad=1").toSet(), server.requests("/mz/imp").toSet())
        assertTrue(File(activity.filesDir, "mezzo/code/id/name/image/banner1.png").length() > 0)
        // The first ad appears without a turn; the next one turns in over 500 ms.
        fun animations(v: View): List<Animation> = shadowOf(v).animations +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { animations(g.getChildAt(it)) } } ?: emptyList())
        // The animations are collected from the view and all its descendants; one of them must be
        // a 500 ms Flip3dAnimation.
        assertTrue(animations(view).any { it is Flip3dAnimation && it.duration == 500L })
    }

    @Test
    fun sspReplyTakesTheSspPath() {
        // useSsp 1 with ad type 4 takes the SSP endpoints, where impression, image and click carry
        // one i_request_key, and the normal image and impression are never requested.
        server.useSsp = "1"
        server.adType = "4"
        val view = loaded()
        waitUntil("ssp impression") { server.requests("/mz/ssp/imp").isNotEmpty() }
        // The request key taken from the SSP impression must name the single SSP image that was
        // fetched.
        val key = server.requests("/mz/ssp/imp").single().substringAfter("i_request_key=")
        assertEquals(1, server.requests("/mz/img/ssp_$key.png").size)
        assertTrue(server.requests("/mz/img/banner0.png").isEmpty() && server.requests("/mz/imp").isEmpty())
        tap(view)
        waitUntil("ssp click") { server.requests("/mz/ssp/click").isNotEmpty() }
        assertEquals(listOf("/mz/ssp/click?i_request_key=$key"), server.requests("/mz/ssp/click"))
        var opened = emptyList<String>()
        waitUntil("browser") { opened = openedUrls(); opened.isNotEmpty() }
        assertEquals(listOf(server.url() + "/mz/landing?ssp=$key"), opened)
    }

    @Test
    fun destroyStopsTheBannerAndReleasesIt() {
        server.rotateTime = "1"
        val view = loaded()
        // Destroy empties the view at once, and 300 steps (3 s of looper time) with a rotate time
        // of 1 bring no second native banner request.
        MapsAdBanner.destroy()
        assertEquals(0, view.childCount)
        runFor(300)
        assertEquals(1, server.requests("/mz/banner/native").size)
    }

    @Test
    fun bannerWithoutFlipTakesAnOmVerifiedAd() {
        // With omsdk on and flip disabled right after attach, the ad still loads once and sends
        // its impression.
        server.omsdk = true
        val view = attach() as BannerAdView2
        view.flipEnabled = false
        waitUntil("impression") { server.requests("/mz/imp").isNotEmpty() }
        assertEquals(listOf("load"), events)
    }

    @Test
    fun cachedImagesAreFetchedAgainWhenExpiredAndRetriedAfterTwoSecondsWhenUnreadable() {
        // An existing image with an end time of 1 in Search_of_endtime counts as expired, so
        // banner0.png is fetched once more.
        val dir = File(activity.filesDir, "mezzo/code/id/name/image").apply { mkdirs() }
        File(dir, "banner0.png").writeText("old")
        activity.getSharedPreferences("Search_of_endtime", 0).edit().putLong("banner0_png", 1L).commit()
        loaded()
        assertEquals(1, server.requests("/mz/img/banner0.png").size)
        // With a file where the image folder should be, nothing can be cached: one retry, then -900.
        MapsAdBanner.destroy()
        // The folder is replaced by a plain file of the same name.
        dir.deleteRecursively()
        dir.writeText("")
        events.clear()
        attach()
        waitUntil("retry") { events.contains("fail:(ERROR)광고 생성 불가") }
        // Three native requests: one from the first load, one from the failing attach and one from
        // its single retry.
        assertEquals(3, server.requests("/mz/banner/native").size)
    }

    @Test
    fun webSspAdWithoutHtmlLoadsItsImageUrl() {
        server.useSsp = "1"
        server.adType = "4"
        // sspCodeType 3 gives a web SSP ad without HTML, so its WebView loads the SSP image URL
        // itself.
        server.sspCodeType = "3"
        val view = loaded()
        // Searches depth-first for the first WebView in the banner.
        fun web(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }
        val first = shadowOf(web(view)).lastLoadedUrl
        assertTrue(first, first.startsWith(server.url() + "/mz/img/ssp_"))
        // The next SSP ad reuses the web layout.
        view.stopBanner()
        view.startBannerRequest()
        // The wait ends once the WebView found again has loaded a different SSP image URL.
        waitUntil("second ssp ad") { shadowOf(web(view)).lastLoadedUrl != first }
        assertTrue(shadowOf(web(view)).lastLoadedUrl.startsWith(server.url() + "/mz/img/ssp_"))
    }
}
