/*
 * Round-trips string, int, long, float and boolean values through Prefs.set and Prefs.get, each
 * read with a default, then checks that remove drops the key.
 */
package lib.page.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    @Test
    fun setGetAndRemove() {
        Prefs.set("p_s", "v")
        Prefs.set("p_i", 3)
        Prefs.set("p_l", 4L)
        Prefs.set("p_f", 1.5f)
        Prefs.set("p_b", true)
        // Every default differs from the stored value, so each match shows the value was actually
        // read.
        assertEquals(listOf("v", 3, 4L, 1.5f, true),
            listOf(Prefs.get("p_s", ""), Prefs.get("p_i", 0), Prefs.get("p_l", 0L), Prefs.get("p_f", 0f), Prefs.get("p_b", false)))
        Prefs.remove("p_i")
        // After removal the default 7 comes back and the key is absent from the preferences
        // Prefs.get() returns.
        assertEquals(7, Prefs.get("p_i", 7))
        assertFalse(Prefs.get().contains("p_i"))
    }
}
