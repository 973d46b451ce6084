/*
 * Shared helpers for the misadex tests. They start a MisadexServer and publish its URL under
 * MisadexConfig.SERVER_URL_PROPERTY, and they pump the main looper until a condition holds. They
 * also record handler codes and walk view trees. The AdController extensions find the newest
 * AdWebView among the platform views and, since no page runs, call its client's onPageFinished
 * directly. field reads private fields by reflection.
 */
package com.misadex.core

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import com.misadex.core.config.MisadexConfig
import com.misadex.core.request.web.AdWebView
import com.misadex.server.MisadexServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Starts the stand-in server and points the SDK at it. */
fun startServer(): MisadexServer = MisadexServer().also { System.setProperty(MisadexConfig.SERVER_URL_PROPERTY, it.start()) }

/** Ends the refresh threads that tests left running. */
fun stopRefreshThreads() = Thread.getAllStackTraces().keys.filterIsInstance<AdController.RefreshThread>().forEach { it.interrupt() }

/** Runs the main looper (without moving its clock) until the condition holds. */
fun waitUntil(what: String, seconds: Int = 5, cond: () -> Boolean) {
    // The deadline is wall-clock time, since the looper's clock does not move here.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!cond()) {
        // Fails with the given label once the deadline has passed and the condition still does not
        // hold.
        assertTrue("timed out: $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives server and worker threads time to progress between looper passes.
        Thread.sleep(10)
    }
}

/** A main-thread handler that records message codes. */
class Recorder : Handler(Looper.getMainLooper()) {
    /**
     * A CopyOnWriteArrayList lets tests read codes whichever thread they run on.
     */
    val codes = CopyOnWriteArrayList<Int>()
    override fun handleMessage(msg: Message) { codes.add(msg.what) }
}

/**
 * Pre-order, depth-first: the view itself comes first, then each child's subtree in child order.
 */
fun descendants(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { descendants(v.getChildAt(it)) } else emptyList()

/** The newest banner web view among the controller's platform views. */
fun AdController.webView(): AdWebView? = platformViews.flatMap { descendants(it) }.filterIsInstance<AdWebView>().lastOrNull()

/** Waits for the banner page and reports it loaded (Robolectric's WebView runs no page). */
fun AdController.finishPage(count: Int = 1) {
    // Counts web views, so with count 2 it waits for a second, refreshed page instead of taking
    // the first one again.
    waitUntil("banner web view $count") { platformViews.flatMap { descendants(it) }.count { it is AdWebView } >= count }
    // The last web view in pre-order is taken as the newest, so onPageFinished goes to the page
    // just created.
    val web = webView()!!
    shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
    // A looper pass then handles any work queued in response to the finished page.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view and its parents up to root are all VISIBLE. */
fun View.visibleUpTo(root: View): Boolean =
    generateSequence(this) { if (it === root) null else it.parent as? View }.all { it.visibility == View.VISIBLE }

/**
 * Reads a field declared on the object's runtime class itself, not a superclass; the unchecked
 * cast means a wrong T fails only where the result is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
