/*
 * Checks the deprecated PreferenceHelper against its own shared preferences. setUp clears them and
 * resets the static ttsButtonClicked field, so every test starts from fresh counters and no stored
 * values. The help checks advance a stored counter on each call. The stored-value checks write
 * JSON strings directly and read them back through the helper.
 */
@file:Suppress("DEPRECATION")

package lib.wordbit._deprecate.prefs

import lib.page.core.BaseApplication2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication2::class)
class PreferenceHelperTest {
    private val prefs get() = PreferenceHelper.getPreferences(BaseApplication2.getAppContext())

    @Before
    fun setUp() {
        prefs.edit().clear().commit()
        PreferenceHelper.ttsButtonClicked = null
    }

    @Test
    fun helpCounters() {
        // Each call advances the guide counter: the first three calls return true, the fourth
        // false.
        assertEquals(listOf(true, true, true, false), List(4) { PreferenceHelper.shouldShowGuideHelp() })
        // not clicked: false while counting up to 4, then always true
        assertEquals(listOf(false, false, false, false, true), List(5) { PreferenceHelper.shouldShowTtsHelp() })
    }

    @Test
    fun storedValues() {
        assertNull(PreferenceHelper.getCurrentCategoryItem())
        prefs.edit().putString("current_category_item", """{"id":11,"category_id":1,"item_id":2}""").commit()
        val item = PreferenceHelper.getCurrentCategoryItem()
        assertEquals(listOf(11, 1, 2), listOf(item.id, item.categoryId, item.itemId))
        prefs.edit().putString("current_category_item", "{broken").commit()
        // Malformed JSON makes the getter return null instead of throwing.
        assertNull(PreferenceHelper.getCurrentCategoryItem())

        prefs.edit().putString("selected_categories", """[{"id":2},{"id":5},{},{"id":7}]""").commit()
        // Reading stops at the entry with no id. The 7 after it is dropped, leaving [2, 5].
        assertEquals(listOf(2, 5), PreferenceHelper.getSelectedCategories())

        // With no pin stored, the getter returns an empty string, not null.
        assertEquals("", PreferenceHelper.getPinCode())
        PreferenceHelper.setPinCode("1234")
        assertEquals("1234", PreferenceHelper.getPinCode())
    }
}
