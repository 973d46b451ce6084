/*
 * Tests BannerController against rotations served by ClassListServer, with an activity whose
 * content is the ad_layout frame. Failures are counted from PageCore log lines, where pangle fails
 * because of its empty key. Success shows in the tnk or adpopcorn onLoad lines and in the view
 * placed in ad_layout. The tests cover failing over to the next network, giving up after three
 * rounds of failures, loading again after resume and for a second activity, pause or resume
 * stopping the chain, and a layout without ad_layout.
 */
package lib.page.core.ad

import android.app.Activity
import android.widget.FrameLayout
import com.tnkfactory.ad.BannerAdView
import lib.page.core.url.ClassListServer
import lib.wordbit.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BannerControllerTest {
    private val server = ClassListServer()
    private lateinit var activity: Activity
    private lateinit var adLayout: FrameLayout

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        adLayout = FrameLayout(activity).apply { id = R.id.ad_layout }
        activity.setContentView(adLayout)
        // Logs written during setUp are cleared so the counts cover only the test.
        ShadowLog.clear()
    }

    @After
    fun tearDown() = server.stop()

    private fun rotate(ad: String, keyset: String) = startServerRotation(server, ad, keyset)

    /**
     * Counts pangle's failure line; the empty pangle entry in the keyset leaves it with no
     * placement id.
     */
    private fun pangleFails() = ShadowLog.getLogsForTag("PageCore").count { it.msg == "pangle banner onFail, reason: The placement id is empty" }

    @Test
    fun failsOverPastOffToTheNextNetworkThatLoads() {
        rotate("pangle,off,tnk", """{"pangle":"","tnk":"T1"}""")
        val controller = BannerController().apply { attach(activity) }
        idleMain()
        assertEquals(1, pangleFails())
        // Pangle fails, off is passed over and tnk, the third entry, loads and stays current.
        assertEquals("tnk", AdRotation.getInstance().current())
        assertTrue(adLayout.getChildAt(0) is BannerAdView)
        assertTrue(ShadowLog.getLogsForTag("PageCore").any { it.msg == "tnk banner onLoad" })
        // onLoad resets the count of consecutive failures.
        assertEquals(0, BannerController::class.java.getDeclaredField("failCount").apply { isAccessible = true }.getInt(controller))
    }

    @Test
    fun stopsAfterThreeTimesTheListSizeOfFailures() {
        // With two entries the limit is 3 × 2 = 6 failures, three of them pangle's.
        rotate("pangle,off", """{"pangle":""}""")
        BannerController().attach(activity)
        idleMain()
        // "off" counts as a failure too: pangle, off, pangle, off, pangle, off.
        assertEquals(3, pangleFails())
        // A list with nothing to show ends too.
        rotate("off,nosuch", "{}")
        // Neither off nor nosuch can show anything, so after their failures ad_layout is still
        // empty.
        BannerController().attach(activity)
        idleMain()
        assertEquals(0, adLayout.childCount)
    }

    @Test
    fun adpopcornBannerLoadsAgainAfterResumeAndForANewActivity() {
        rotate("adpopcorn", """{"adpopcorn":"P1"}""")
        val controller = BannerController().apply { attach(activity) }
        idleMain()
        // The main screen's onPause, then onResume.
        controller.pause()
        controller.resume()
        // After pause and resume, a fresh attach on the same controller loads the banner again.
        controller.attach(activity)
        idleMain()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        second.setContentView(FrameLayout(second).apply { id = R.id.ad_layout })
        BannerController().attach(second)
        idleMain()
        // Three loads: the first attach, the attach after resume and the one for the second
        // activity.
        assertEquals(3, ShadowLog.getLogsForTag("PageCore").count { it.msg == "adpopcorn banner onLoad" })
        // The banner in the second activity is built with that activity as its context, not the
        // first.
        assertEquals(second, second.findViewById<FrameLayout>(R.id.ad_layout).getChildAt(0).context)
    }

    @Test
    fun pauseOrResumeStopsFurtherLoads() {
        rotate("pangle,off", """{"pangle":""}""")
        // Calling pause or resume right after attach, before the looper runs, leaves only pangle's
        // first failure; no further network is tried.
        for (stop in listOf(BannerController::pause, BannerController::resume)) {
            ShadowLog.clear()
            val controller = BannerController()
            controller.attach(activity)
            stop(controller)
            idleMain()
            assertEquals(1, pangleFails())
        }
    }

    @Test
    fun noAdLayoutAttachesNothing() {
        rotate("pangle,off", """{"pangle":""}""")
        // The new content has no ad_layout id, so attach tries no network at all.
        activity.setContentView(FrameLayout(activity))
        BannerController().attach(activity)
        idleMain()
        assertEquals(0, pangleFails())
    }
}
