/*
 * Helpers that drive AdRotation against a ClassListServer. Each start uses a fresh random API key,
 * so answers and fetch counts left by earlier tests cannot match. Each start also points the
 * classlist.host property at the server, then waits about 5 s at most for the fetch and for the
 * reply to take effect.
 */
package lib.page.core.ad

import android.os.Looper
import lib.page.core.url.ClassListServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Runs the main looper a while, so posted answers are handled. */
fun idleMain(steps: Int = 30) = repeat(steps) {
    // Each step runs the due main-looper tasks and sleeps 10 ms, so answers from background
    // fetches can be posted and handled.
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
}

/**
 * Starts the rotation with a fresh API key that [server] answers with [reply] (null: not known,
 * HTTP 404), waits for the fetch and runs the main looper until [applied] holds (or a while).
 */
fun startRotation(server: ClassListServer, reply: String?, applied: (() -> Boolean)? = null) {
    val key = "key-" + UUID.randomUUID()
    if (reply != null) server.answer(key, reply)
    System.setProperty("classlist.host", server.host)
    AdRotation.getInstance().start(key)
    var n = 0
    // Polls up to 500 times, 10 ms apart (about 5 s), until the server has served the key.
    while (server.served(key) == 0 && n++ < 500) Thread.sleep(10)
    assertTrue("class list not fetched", server.served(key) > 0)
    // Without a condition the looper just runs for the default 30 steps.
    if (applied == null) idleMain()
    else {
        n = 0
        // Each try runs one looper step; the final assert reports a reply that was never applied.
        while (!applied() && n++ < 500) idleMain(1)
        assertTrue("class list not applied", applied())
    }
}

/** Starts the rotation on the server list [ad] with [keyset] and waits until that list is in force. */
fun startServerRotation(server: ClassListServer, ad: String, keyset: String) =
    startRotation(server, """{"ad":"$ad","keyset":$keyset}""") {
        // The list is in force when its size equals the comma-separated count and it holds the
        // last name; for pangle,off,tnk that means size 3 and containing tnk.
        AdRotation.getInstance().size() == ad.split(",").size && AdRotation.getInstance().contains(ad.substringAfterLast(','))
    }
