/*
 * Checks DbInitializer over the words shipped with the app. setUp clears preferences so no stored
 * study position exists, then rebuilds the tables. Category items join a category to an item: id
 * 12 is category 1, item 2. Next and previous work from the stored position written by
 * EventLogger.setPosition. They stay within one category and throw at either end.
 */
package lib.wordbit.data

import lib.page.core.BaseApplication2
import lib.page.core.Prefs
import lib.wordbit.data.store.EventLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication2::class)
class DbInitializerTest {
    @Before
    fun setUp() {
        Prefs.get().edit().clear().commit()
        DbInitializer.rebuild()
    }

    @Test
    fun rebuildLoadsTheShippedWordsJoinedByCategoryItemId() {
        // Rebuilding twice must not duplicate rows, so item 12 still resolves to exactly one
        // entry.
        DbInitializer.rebuild() // a second rebuild replaces the tables
        val borrow = DbInitializer.getCategoryItem(12)!!
        assertEquals(1, borrow.categoryId)
        assertEquals(2, borrow.itemId)
        assertEquals("borrow", borrow.item.word)
        assertEquals(Item2.Type.WORD, borrow.item.type)
        assertEquals("Can I borrow your pen?", borrow.item.rawExample.split("\n")[0])
        assertFalse(borrow.category.isWordDetailHidden)
        // Item 22 belongs to a category whose word details are hidden.
        assertTrue(DbInitializer.getCategoryItem(22)!!.category.isWordDetailHidden)
        assertNull(DbInitializer.getCategoryItem(99))
    }

    @Test
    fun nextItemFollowsTheStoredPositionAndThrowsAfterTheLast() {
        // no stored position: the first item of category 1 is current
        assertEquals(11, DbInitializer.getCurrentItem()!!.id)
        assertEquals(12, DbInitializer.getNextItem()!!.id)
        EventLogger.setPosition("", 1, 3)
        // The stored position is category 1, item 3. The next category item is 14, one after 13.
        assertEquals(14, DbInitializer.getNextItem()!!.id)
        EventLogger.setPosition("", 1, 4)
        // Item 4 is the last in category 1, so getNextItem throws instead of moving to the next
        // category.
        assertThrows(NoSuchElementException::class.java) { DbInitializer.getNextItem() }
    }

    @Test
    fun prevItemStaysInTheCategoryAndThrowsAtTheFirst() {
        EventLogger.setPosition("", 2, 6)
        assertEquals(22, DbInitializer.getCurrentItem()!!.id)
        assertEquals(21, DbInitializer.getPrevItem()!!.id)
        EventLogger.setPosition("", 2, 5)
        // Item 5 (category item 21) is the first in category 2. getPrevItem throws rather than
        // falling back to category 1.
        assertThrows(NoSuchElementException::class.java) { DbInitializer.getPrevItem() }
    }
}
