/*
 * Tests AdRotation, a shared ordered list of ad network names with a key for each, using a
 * ClassListServer for the remote list and CacheDatabase for the cached reply. Starting with
 * local-only gives the local list and keys from string resources. A valid reply replaces the list,
 * overrides the keys it names and is cached under ClassListUrl.appInfoUri. An empty ad list or a
 * missing reply changes nothing.
 */
package lib.page.core.ad

import lib.page.core.cache.CacheDatabase
import lib.page.core.url.ClassListServer
import lib.page.core.url.ClassListUrl
import lib.wordbit.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdRotationTest {
    private val server = ClassListServer()
    private val rotation = AdRotation.getInstance()
    private val app = RuntimeEnvironment.getApplication()
    private val db = CacheDatabase.getInstance(app)

    @After
    fun tearDown() = server.stop()

    /**
     * Reads current and calls next once per entry, which walks the list once and leaves the
     * rotation back at its first entry.
     */
    private fun names() = List(rotation.size()) { rotation.current().also { rotation.next() } }

    /** The local list names every network BannerController handles, so each SDK is set up at the first attach. */
    private val local = listOf("admob", "inmobi", "facebook", "man", "adpopcorn", "tnk", "cauly", "misadex", "pubnative", "aps", "pangle")

    /**
     * Returns every cached data row stored under the app-info URI key.
     */
    private fun cached(): List<String> =
        db.readableDatabase.rawQuery("SELECT data FROM items WHERE key = ?", arrayOf(ClassListUrl.appInfoUri))
            .use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }

    @Test
    fun startLoadsTheLocalListAndResourceKeys() {
        // After start, the eleven local names come out in order.
        rotation.start("local-only")
        assertEquals(local, names())
        assertEquals("admob", rotation.current()) // next() wrapped
        rotation.next()
        rotation.reset()
        assertEquals("admob", rotation.current())
        assertTrue(rotation.contains("facebook"))
        assertFalse(rotation.contains("no-such-network"))
        assertEquals(app.getString(R.string.inmobi_banner_key), rotation.getKey("inmobi"))
        // A network that is not in the list has an empty key, not null.
        assertEquals("", rotation.getKey("no-such-network"))
    }

    @Test
    fun validReplyReplacesListAndKeysAndIsCached() {
        // The cached row is removed first, so a reply cached by an earlier test cannot count.
        db.remove(ClassListUrl.appInfoUri)
        val reply = """{"ad":"tnk,,cauly","keyset":{"tnk":"T1"}}"""
        // Waits until tnk, the first name of the served list, is current.
        startRotation(server, reply) { rotation.current() == "tnk" }
        // rolling_list is "SERVER": it expands to the server list, empty names dropped.
        assertEquals(listOf("tnk", "cauly"), names())
        assertEquals("T1", rotation.getKey("tnk"))
        // cauly has no server key: the resource key applies.
        assertEquals(app.getString(R.string.cauly_app_code), rotation.getKey("cauly"))
        // The cache holds exactly one row: the reply as JSONObject writes it.
        assertEquals(listOf(JSONObject(reply).toString()), cached())
    }

    @Test
    fun invalidOrFailedReplyChangesNothing() {
        db.remove(ClassListUrl.appInfoUri)
        // An empty ad list with a keyset, and a 404 with no reply, both keep the local list and
        // the resource keys and leave the cache empty.
        for (reply in listOf("""{"ad":"","keyset":{"tnk":"T2"}}""", null)) {
            startRotation(server, reply)
            assertEquals(local, names())
            assertEquals(app.getString(R.string.admob_banner_key), rotation.getKey("admob"))
            assertTrue(cached().isEmpty())
        }
    }
}
