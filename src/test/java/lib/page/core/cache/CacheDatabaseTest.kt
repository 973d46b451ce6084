/*
 * Checks CacheDatabase's items table by reading its rows straight through SQL. put keeps one row
 * per key with a GMT ISO expiry, putWithTtl and putJson expire that many minutes from now, and
 * remove and null keys leave no row behind. rows reads data and expire_at for one key, and
 * expiresInMinutes turns the stored expiry into the range of whole minutes the TTL could have
 * been.
 */
package lib.page.core.cache

import lib.page.core.date.DateFormats
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CacheDatabaseTest {
    /**
     * put, putWithTtl and remove return the database, so the tests chain their calls on it.
     */
    private val db = CacheDatabase.getInstance(RuntimeEnvironment.getApplication())

    private fun rows(key: String): List<Pair<String, String>> =
        db.readableDatabase.rawQuery("SELECT data, expire_at FROM items WHERE key = ?", arrayOf(key))
            .use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) to c.getString(1) } }

    private fun expiresInMinutes(key: String, before: Long, after: Long): LongRange {
        val at = DateFormats.newIsoFormat().parse(rows(key).single().second)!!.time
        // The TTL is bracketed by the clock before and after the writes, and the +999 allows for
        // the milliseconds that the second-resolution string drops; with before=0, after=500 and
        // an expiry at 5,400,000 ms the range is 89..90.
        return (at - after) / 60000..(at - before + 999) / 60000
    }

    @Test
    fun putKeepsOneRowPerKeyWithGmtIsoExpiry() {
        val at = Calendar.getInstance(DateFormats.gmt).apply { clear(); set(2031, 0, 2, 11, 30) }.time
        // The second put under the same key replaces the first row's data and expiry, so only
        // "new" remains.
        db.put("cache-put", "old", Date()).put("cache-put", "new", at)
        assertEquals(listOf("new" to "2031-01-02T11:30:00Z"), rows("cache-put"))
    }

    @Test
    fun ttlPutsExpireThatManyMinutesFromNow() {
        val before = Date().time
        db.putWithTtl("cache-ttl", "a", 90).putWithTtl("cache-ttl", "b", 90)
        db.putJson("cache-json", JSONObject("""{"ad":"x"}"""))
        val after = Date().time
        assertEquals("b", rows("cache-ttl").single().first)
        assertTrue(90L in expiresInMinutes("cache-ttl", before, after))
        assertEquals("""{"ad":"x"}""", rows("cache-json").single().first)
        // The default TTL is ten years of 365 days.
        assertTrue(60L * 24 * 3650 in expiresInMinutes("cache-json", before, after))
    }

    @Test
    fun removeDeletesAndNullKeysAreIgnored() {
        db.put("cache-rm", "a", Date()).remove("cache-rm")
        assertTrue(rows("cache-rm").isEmpty())
        // Counts every row in the table, so the check below catches a row written under any key.
        val count = { db.readableDatabase.rawQuery("SELECT COUNT(*) FROM items", null).use { it.moveToFirst(); it.getInt(0) } }
        val n = count()
        // Null keys go through put and putWithTtl without adding a row, and the chain still
        // continues.
        db.put(null, "a", Date()).putWithTtl(null, "b", 5)
        assertEquals(n, count())
    }
}
