/*
 * Robolectric tests of AdFixedController's rotation over ad entries. Each test adds entries and
 * requests through requestNext with the main looper drained. It then checks the listener codes in
 * events, the view placed in the container and the next request time. setUp starts a test server
 * with one slot and registers entry "9" with a view class named MissingView.
 */
package com.misadex.core

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.misadex.server.MisadexServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Platform rotation rules of AdController. */
@RunWith(RobolectricTestRunner::class)
class AdControllerTest {
    private lateinit var server: MisadexServer
    private val events = Recorder()
    private val shown = Recorder()
    private lateinit var c: AdFixedController

    @Before
    fun setUp() {
        server = startServer()
        server.addSlot("slot1", 30)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        c = AdFixedController()
        c.initialize(activity)
        c.misadexKey = "slot1"
        c.width = 320
        c.height = 50
        c.adContainer = AdContainer(activity).also { it.loadedHandler = shown }
        c.listenerHandler = events
        AdConfigStore.getInstance().putPlatform("9", "missing", "com.example.MissingView")
    }

    @After
    fun tearDown() {
        // Stops the refresh threads before the server, so none is still requesting from it.
        stopRefreshThreads()
        server.stop()
    }

    private fun entries(vararg keys: String) = keys.forEach { c.adEntries.add(c.AdEntry(it, 30)) }

    /**
     * Idling the main looper runs the callbacks that requestNext posts, so codes are recorded
     * before the asserts.
     */
    private fun next() {
        c.requestNext()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun failureMovesOnAndSuccessRestartsAtFirstEntryShowingOncePerChange() {
        // "9" fails and rotation moves to "7". After a success the index returns to 0, and a
        // second success on the same view adds no shown call.
        entries("9", "7")
        next()
        c.finishPage()
        assertEquals(listOf(-1, 1), events.codes)
        assertEquals(0, c.platformIndex)
        assertSame(c.platformViewCache["7"], c.adContainer.getChildAt(0))
        next()
        c.finishPage(2)
        assertEquals(listOf(-1, 1, -1, 1), events.codes)
        assertEquals(1, shown.codes.size)
    }

    @Test
    fun failedRoundSendsMinus2ShowsBackfillAndWaitsRetryDelay() {
        entries("8", "9")
        val backfill = View(c.context)
        c.backfillView = backfill
        next()
        // Both entries fail, then the round ends with -2. The next request is 9 to 10 s away, and
        // failCount resets.
        assertEquals(listOf(-1, -1, -2), events.codes)
        assertSame(backfill, c.adContainer.getChildAt(0))
        val wait = c.nextRequestTime - System.currentTimeMillis()
        assertTrue("$wait", wait in 9000..10000)
        assertEquals(0, c.failCount)
    }

    @Test
    fun offlineRetriesSameEntryAndThreadEndsAfterThreeErrors() {
        val cm = c.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, each request records -1 without moving past the entry or
        // reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null)
        entries("7")
        next()
        next()
        assertEquals(listOf(-1, -1), events.codes)
        assertEquals(0, c.platformIndex)
        val wait = c.nextRequestTime - System.currentTimeMillis()
        assertTrue("$wait", wait in 4000..5000)
        // The thread is still running after two errors and ends once the third request fails.
        val thread = c.RefreshThread().also { it.start() }
        Thread.sleep(1200)
        assertTrue(thread.isAlive)
        next()
        thread.join(2500)
        assertFalse(thread.isAlive)
        assertTrue(server.requests("/misadex/banner").isEmpty())
    }

    @Test
    fun offlineRefreshThreadShowsBackfillInAShownSlotAndGoesOn() {
        val cm = c.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        entries("7")
        val backfill = View(c.context)
        c.backfillView = backfill
        (c.context as Activity).setContentView(c.adContainer)
        c.refreshThread = c.RefreshThread().also { it.start() }
        waitUntil("backfill") { backfill.parent === c.adContainer }
        assertTrue(c.refreshThread.isAlive)
    }

    @Test
    fun twoSlotsEachCountTheirOwnFailedRound() {
        val other = Recorder()
        val d = AdFixedController()
        d.initialize(c.context)
        d.adContainer = AdContainer(c.context)
        d.listenerHandler = other
        entries("8", "9")
        listOf("8", "9").forEach { d.adEntries.add(d.AdEntry(it, 30)) }
        // Both controllers request before a single looper drain, yet each records its own full -1,
        // -1, -2 round.
        c.requestNext()
        d.requestNext()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(-1, -1, -2), events.codes)
        assertEquals(listOf(-1, -1, -2), other.codes)
    }
}
