/*
 * Runs every banner network class through attachBanner against a ClassListServer rotation. The
 * tests check that a fill adds one view and reports load, that an empty key reports each SDK's own
 * failure text, that a banner freed while loading stays silent, that a network outside the
 * rotation refuses to start, and that a stalled load times out after a second. Each test first
 * calls rotate so the server names the networks and their key set. banners() then initialises one
 * object per network, and attachEach attaches them one at a time into the shared group while the
 * listener records events.
 */
package lib.page.core.ad.banner

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import lib.page.core.ad.BannerController
import lib.page.core.ad.idleMain
import lib.page.core.ad.startServerRotation
import lib.page.core.url.ClassListServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Each network's banner through its SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkBannersTest {
    /**
     * Serves the network list and key set that startServerRotation installs, and is stopped in
     * tearDown after every test.
     */
    private val server = ClassListServer()
    /**
     * Listener events in order, as "load" or "fail:<message>", cleared before each attach so that
     * each network gets a list of its own.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity
    private lateinit var group: FrameLayout

    /** Records results and clears attaching, as BannerController's listener does. */
    private val listener = object : BannerController.BannerListener {
        override fun onLoad(adNetwork: BaseBannerAd) {
            events.add("load")
            adNetwork.setAttaching(false)
        }

        override fun onFail(adNetwork: BaseBannerAd, error: String?) {
            events.add("fail:$error")
            adNetwork.setAttaching(false)
        }
    }

    /**
     * The nine network names, passed as the rotation list and split by noFillReportsTheSdkMessage
     * to build one key per network.
     */
    private val all = "admob,inmobi,facebook,adpopcorn,tnk,cauly,pubnative,aps,pangle"

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        group = FrameLayout(activity)
        activity.setContentView(group)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Every test calls this before it creates or attaches banners, so that initialisation sees the
     * rotation and the keys.
     */
    private fun rotate(ad: String, keyset: String) = startServerRotation(server, ad, keyset)

    /**
     * Each entry comes from a getInstance or static initialize call, so the objects are shared
     * across the process, and calling this with another Activity rebinds them all to it.
     */
    private fun banners(a: Activity): Map<String, BaseBannerAd> = mapOf(
        "admob" to BannerAdmob2.initialize(a),
        "inmobi" to InMobiBannerAd.getInstance(a).initialize(a),
        "facebook" to FacebookBannerAd.getInstance(a).initialize(a),
        "adpopcorn" to AdPopcornBannerAd.getInstance(a).initialize(a),
        "tnk" to TnkBannerAd.getInstance(a).initialize(a),
        "cauly" to CaulyBannerAd.getInstance(a).initialize(a),
        "pubnative" to PubNativeBanner.initBanner(a),
        "aps" to BannerAPS.initialize(a),
        "pangle" to PangleBanner.initialize(a),
    )

    /** Attaches each banner to an empty group; returns network to (events, views in the group). */
    private fun attachEach(a: Activity = activity, idle: () -> Unit = { idleMain(3) }) =
        banners(a).mapValues { (_, banner) ->
            group.removeAllViews()
            // Emptying the group and the events for each network keeps one network's views or late
            // callbacks out of the next network's result.
            events.clear()
            banner.attachBanner(group, listener)
            // idle runs the main looper so the load or fail callback arrives before the snapshot
            // is taken, and the timeout test passes a one-second clock advance instead.
            idle()
            // toList copies the events because the list is cleared again for the next network.
            events.toList() to group.childCount
        }

    @Test
    fun fillAddsTheBannerAndReportsLoad() {
        rotate(all, "{}")
        val results = attachEach()
        // Every network must report exactly one load and leave exactly one child view in the
        // group.
        assertEquals(results.mapValues { (name, _) -> listOf("load") to 1 }, results)
        // The aps banner's view is a PublisherAdView from the Google ads doubleclick package.
        assertSame(BannerAPS.adView.javaClass, com.google.android.gms.ads.doubleclick.PublisherAdView::class.java)
    }

    @Test
    fun noFillReportsTheSdkMessage() {
        // Gives every network an empty key except inmobi, which gets "0", so "admob,inmobi" would
        // yield {"admob":"","inmobi":"0"}.
        val empty = all.split(",").joinToString(",", "{", "}") { "\"$it\":\"${if (it == "inmobi") "0" else ""}\"" }
        rotate(all, empty)
        val expected = mapOf(
            "admob" to "1",
            "inmobi" to "Invalid placement id: 0",
            "facebook" to "No fill: invalid placement id \"\"",
            "adpopcorn" to "ResultCode : 1000, ResultMsg : Invalid placement id",
            "tnk" to "No ad: empty placement id",
            "cauly" to "ErrorCode : -100, ErrorMsg : Invalid app code",
            "pubnative" to "Invalid zone id provided",
            "aps" to "No bid: no slot UUID in the request",
            "pangle" to "The placement id is empty",
        )
        // Only the event lists are compared, not the child counts, so each network must report its
        // own failure text exactly once.
        assertEquals(expected.mapValues { listOf("fail:${it.value}") }, attachEach().mapValues { it.value.first })
    }

    @Test
    fun destroyOrRemoveDropsTheLoadingBanner() {
        rotate(all, "{}")
        val b = banners(activity)
        // The release call for each network: admob and pubnative use static methods, while
        // facebook and cauly use destroy on their instance.
        val release = mapOf("admob" to BannerAdmob2::remove, "facebook" to (b["facebook"] as FacebookBannerAd)::destroy,
            "cauly" to (b["cauly"] as CaulyBannerAd)::destroy, "pubnative" to PubNativeBanner::destroy)
        for ((name, free) in release) {
            events.clear()
            b.getValue(name).attachBanner(group, listener)
            // The banner is released right after attach and before any idling, so the load is
            // still in flight when it is dropped.
            free()
            idleMain(3)
            // No listener ran after the release, so attaching is cleared here by hand, as onLoad
            // and onFail do.
            b.getValue(name).setAttaching(false)
            // The network name is the assertion message, so a failure shows which network still
            // reported an event.
            assertEquals(name, emptyList<String>(), events)
        }
    }

    @Test
    fun networkOutsideTheRotationIsNotInitialised() {
        rotate("tnk", "{}")
        // With only tnk in the rotation, pangle's attachBanner returns null and fails at once with
        // "NOT init SDK".
        assertNull(PangleBanner.initialize(activity).attachBanner(group, listener))
        assertEquals(listOf("fail:NOT init SDK"), events)
    }

    @Test
    fun noAnswerWithinASecondTimesOut() {
        rotate(all, "{}")
        // The SDK stand-ins do not load for an Activity that is finishing.
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        // Advancing the main clock by 1000 ms fires each network's wait timer, and only admob,
        // inmobi and facebook are checked for the timeout text.
        val results = attachEach(finishing) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)) }
        for (name in listOf("admob", "inmobi", "facebook")) {
            assertEquals(name, listOf("fail:Wating time out."), results.getValue(name).first)
        }
        banners(activity) // rebind the process-wide banners to a live Activity
    }
}
