/*
 * Checks the preference-backed study stores: EventLogger's position, mode and daily count, and
 * SavedItemIds' saved and wrong-answer lists. setUp clears all preferences, so every test starts
 * from the defaults checked first. setPosition has two forms. Category plus item sets the category
 * and last item. A single index switches to saved-items mode. Each call also counts toward today's
 * total.
 */
package lib.wordbit.data.store

import lib.page.core.BaseApplication2
import lib.page.core.Prefs
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.store.category.CategoryPrefs
import lib.wordbit.data.store.mode.StudyMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication2::class)
class StoreTest {
    @Before
    fun setUp() {
        Prefs.get().edit().clear().commit()
    }

    @Test
    fun studyPositionIsStoredInEitherFormAndCountedForToday() {
        assertEquals(StudyMode.CATEGORY.value, EventLogger.getStudyMode())
        assertEquals(-1, EventLogger.getLastItemId())
        assertEquals(0, EventLogger.getCurrentIndex())
        assertEquals(1, CategoryPrefs.currentCategoryId())
        // The daily count is returned as a string, "0" when nothing was studied today.
        assertEquals("0", EventLogger.getTodayCount())

        EventLogger.setPosition("", 2, 6)
        assertEquals(2, CategoryPrefs.currentCategoryId())
        assertEquals(6, EventLogger.getLastItemId())
        // The single-index form switches the mode to SAVED and stores 3 as the current index.
        // Together with the earlier call, today's count becomes "2".
        EventLogger.setPosition("", 3)
        assertEquals(StudyMode.SAVED.value, EventLogger.getStudyMode())
        assertEquals(3, EventLogger.getCurrentIndex())
        assertEquals("2", EventLogger.getTodayCount())
    }

    @Test
    fun todayCountStartsAgainOnANewDay() {
        // The stored date is not today, so the old count of 9 is ignored. The next setPosition
        // starts again at 1.
        Prefs.set("today_date", "2000-01-01")
        Prefs.set("today_count", 9)
        assertEquals("0", EventLogger.getTodayCount())
        EventLogger.setPosition("", 1)
        assertEquals("1", EventLogger.getTodayCount())
    }

    @Test
    fun savedItemsToggleByCategoryAndKeepTheirOrder() {
        // Only the category item id, category id and item id matter here. The item and category
        // objects are null.
        val a = CategoryItem2(11, 1, 1, null, null)
        val b = CategoryItem2(12, 1, 2, null, null)
        val c = CategoryItem2(21, 2, 5, null, null)
        // toggle returns true when it adds an entry and false when it removes one. A null item
        // adds nothing and returns false.
        assertTrue(SavedItemIds.toggle(a))
        assertTrue(SavedItemIds.toggle(b))
        assertTrue(SavedItemIds.toggle(c))
        assertTrue(SavedItemIds.isSaved(1, 11))
        // Entries are keyed by category and id, so id 11 is saved in category 1 but not in
        // category 2.
        assertFalse(SavedItemIds.isSaved(2, 11))
        assertEquals(listOf(11, 12, 21), SavedItemIds.getItems())
        // With 11, 12 and 21 saved in that order, getIds(2) gives the last two, newest first: [21,
        // 12].
        assertEquals(listOf(21, 12), SavedItemIds.getIds(2))

        assertFalse(SavedItemIds.toggle(b))
        assertFalse(SavedItemIds.toggle(null))
        assertFalse(SavedItemIds.isSaved(1, 12))
        assertEquals(2, SavedItemIds.count())
        assertEquals(listOf(11, 21), SavedItemIds.getItems())

        // wrong answers go to their own list, once each
        SavedItemIds.addWrongItem(b)
        // Adding the same wrong answer twice stores it once, as the JSON "[12]". The wrong list
        // does not change the saved count.
        SavedItemIds.addWrongItem(b)
        assertEquals("[12]", Prefs.get("wrong_item_ids", ""))
        assertEquals(2, SavedItemIds.count())
    }
}
