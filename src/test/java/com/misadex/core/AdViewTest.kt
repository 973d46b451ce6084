/*
 * Exercises AdView against a MisadexServer, with setUp starting the server and a set-up Activity
 * before each test and tearDown stopping the server. One test loads a reply in test mode and waits
 * until the view reports loaded. It then checks that no impression is sent until the view becomes
 * the activity's content, and reads the click URL the view built. The other test shows that a
 * reply lacking imp and clk adds no child, while a complete reply whose image fails adds one child
 * and later clears it.
 */
package com.misadex.core

import android.app.Activity
import com.misadex.server.MisadexServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The image ad view. */
@RunWith(RobolectricTestRunner::class)
class AdViewTest {
    private lateinit var server: MisadexServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Builds a complete reply whose img, imp and clk URLs all point at the server; the second
     * test's first call relies on leaving imp and clk out.
     */
    private fun reply(img: String) = JSONObject().put("ad", JSONObject().put("img", server.url() + img)
        .put("imp", server.url() + "/misadex/imp").put("clk", server.url() + "/misadex/click"))

    @Test
    fun takesTestModeShowsImageSendsImpressionWhenAttachedAndBuildsClickUrl() {
        val view = object : AdView(activity) {}
        view.setTestMode(true)
        view.loadAd(reply("/misadex/img.png"))
        waitUntil("image") { view.isLoaded }
        assertEquals(emptyList<String>(), server.requests("/misadex/imp"))
        activity.setContentView(view)
        waitUntil("impression") { server.requests("/misadex/imp").isNotEmpty() }
        assertEquals(1, view.childCount)
        // The key parameter comes out empty because this view was given no media key, unlike the
        // interstitial, whose mediaKey m1 shows up as key=m1.
        assertEquals(server.url() + "/misadex/click?key=&platform=1&type=2&mode=1", view.clickUrl)
    }

    @Test
    fun incompleteReplyAddsNothingAndFailedImageClearsTheView() {
        val view = object : AdView(activity) {}
        view.loadAd(JSONObject().put("ad", JSONObject().put("img", server.url() + "/misadex/img.png")))
        assertEquals(0, view.childCount)
        view.loadAd(reply("/misadex/none.png"))
        assertEquals(1, view.childCount)
        // The none.png image fails to load, so the child added by loadAd is removed later and
        // isLoaded stays false.
        waitUntil("cleared") { view.childCount == 0 }
        assertFalse(view.isLoaded)
    }
}
