/*
 * Drives InterstitialActivity through Robolectric ActivityControllers built from an Intent whose
 * extras choose the ad type, timings and placement. A Recorder registered with AdManager under
 * amc1 collects the message codes the screen sends, and MisadexServer answers image, impression,
 * click and dialog requests. The interstitial tests cover the close button, the back-key delay,
 * expiry, destruction, clicks and the exit placement. The remaining tests show the dialog type
 * with a BannerAdView for a device id, and an intent with neither type nor device that finishes at
 * once.
 */
package com.misadex.core

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import com.misadex.core.dialog.BannerAdView
import com.misadex.core.manager.AdManager
import com.misadex.core.manager.view.interstitial.InterstitialAdView
import com.misadex.server.MisadexServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The interstitial / dialog ad screen. */
@RunWith(RobolectricTestRunner::class)
class InterstitialActivityTest {
    private lateinit var server: MisadexServer
    private val callbacks = Recorder()

    @Before
    fun setUp() {
        server = startServer()
        // The interstitial extras name amc1, so the screen's codes reach callbacks through this
        // registration.
        AdManager.getInstance().setHandler("amc1", callbacks)
    }

    @After
    fun tearDown() = server.stop()

    private fun start(vararg extras: Pair<String, Any>) = build(*extras).setup()

    /**
     * Ints and Longs keep their types so the activity can read them as numbers; every other value,
     * JSON objects included, goes in as its string form.
     */
    private fun build(vararg extras: Pair<String, Any>): ActivityController<InterstitialActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), InterstitialActivity::class.java)
        for ((k, v) in extras) when (v) {
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            else -> intent.putExtra(k, v.toString())
        }
        return Robolectric.buildActivity(InterstitialActivity::class.java, intent)
    }

    /**
     * Base interstitial intent: adMode 21, amc1, media key m1 and a full ad reply. Extras passed
     * in are put after these, so a repeated key such as mediaKey overrides the default.
     */
    private fun interstitial(vararg extras: Pair<String, Any>) = start("type" to "interstitial", "adMode" to 21,
        "amc" to "amc1", "mediaKey" to "m1", "data" to JSONObject().put("ad", JSONObject()
            .put("img", server.url() + "/misadex/img.png").put("imp", server.url() + "/misadex/imp")
            .put("clk", server.url() + "/misadex/click")), *extras)

    /**
     * The first child of the content frame is the root view the activity set.
     */
    private fun content(a: InterstitialActivity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * Moves the paused main looper's clock forward and runs the delayed tasks that fall due;
     * waitUntil, by contrast, never moves the clock.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun interstitialShowsFullScreenAndClosesOnItsButton() {
        val controller = interstitial()
        val activity = controller.get()
        val view = content(activity) as InterstitialAdView
        // Setting up the screen yields exactly one code, 8528, before any interaction.
        assertEquals(listOf(8528), callbacks.codes)
        waitUntil("impression") { server.requests("/misadex/imp").isNotEmpty() }
        // The close button is the last child of the interstitial view.
        val close = view.getChildAt(view.childCount - 1) as ImageView
        waitUntil("close button image") { close.drawable != null }
        // A single ACTION_DOWN at 1,1 with no ACTION_UP is enough to close the screen.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idleFor(200)
        assertTrue(activity.isFinishing)
        // The second code, 8527, is checked only after pause and a looper pass, following the tap
        // that finished the screen.
        controller.pause()
        idleFor(0)
        assertEquals(listOf(8528, 8527), callbacks.codes)
    }

    @Test
    fun backClosesOnlyAfterTheBackDelayInSeconds() {
        // With backSec 1, a back press at 500 ms is ignored (still open at 700 ms), while a press
        // at 1000 ms finishes the screen.
        val activity = interstitial("backSec" to 1).get()
        idleFor(500)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idleFor(200)
        assertFalse(activity.isFinishing)
        idleFor(300)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idleFor(200)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun destroyingTheScreenDestroysItsAd() {
        val controller = interstitial()
        // The ad view is the first child of the content root and holds one child while shown.
        val ad = (content(controller.get()) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(1, ad.childCount)
        controller.pause().stop().destroy()
        assertEquals(0, ad.childCount)
    }

    @Test
    fun closesAtItsExpiry() {
        // With expTime 1000L the screen is still open after 500 ms of looper time and finishing
        // after 1100 ms.
        val activity = interstitial("expTime" to 1000L).get()
        idleFor(500)
        assertFalse(activity.isFinishing)
        idleFor(600)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clickReportsAndOpensClickUrl() {
        val activity = interstitial().get()
        (content(activity) as ViewGroup).getChildAt(0).performClick()
        // The looper runs its due tasks before the codes and started activity are read; the click
        // adds code 2 after 8528.
        idleFor(0)
        assertEquals(listOf(8528, 2), callbacks.codes)
        // The opened URL carries key=m1 from the mediaKey extra and type=2, where the banner's
        // click URL has type=1.
        assertEquals(server.url() + "/misadex/click?key=m1&platform=1&type=2&mode=1",
            shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun exitPlacementRecordsTodayWithoutCallbacks() {
        // With position @exit and media key m2, today's date in yyyyMMdd form is stored under m2
        // in inters_display_date, and no code at all is sent, not even 8528.
        val activity = interstitial("position" to "@exit", "mediaKey" to "m2").get()
        val prefs = activity.getSharedPreferences("inters_display_date", 0)
        assertEquals(SimpleDateFormat("yyyyMMdd").format(Date()), prefs.getString("m2", null))
        assertEquals(emptyList<Int>(), callbacks.codes)
    }

    @Test
    fun dialogTypeShowsBannerAdViewForTheDevice() {
        // No type extra but a device id selects the dialog, shown as a BannerAdView.
        val activity = start("did" to "dev1").get()
        assertTrue(content(activity) is BannerAdView)
        waitUntil("dialog impression") { server.requests("/misadex/imp").isNotEmpty() }
        // Exactly one dialog request is made, and it begins with the device id and type=dialog.
        assertTrue(server.requests("/misadex/dialog").single().startsWith("/misadex/dialog?did=dev1&type=dialog"))
    }

    @Test
    fun noTypeAndNoDeviceFinishesAtOnce() {
        // finish() in onCreate: the system goes on to onDestroy without onStart/onResume.
        assertTrue(build().create().get().isFinishing)
    }
}
