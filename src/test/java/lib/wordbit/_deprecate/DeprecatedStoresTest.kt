/*
 * Exercises deprecated storage helpers on the BaseApplication2 context: the bookmark database, the
 * daily study log, a substring helper and a state-based text colour setter. The bookmark helper is
 * a static singleton. setUp closes it, nulls it and deletes the database named "wrong.db", so
 * getInstance() in each test opens a new helper. Queries go through DbQueryUtil on the helper
 * itself.
 */
@file:Suppress("DEPRECATION")

package lib.wordbit._deprecate

import android.widget.TextView
import lib.page.core.BaseApplication2
import lib.wordbit.AppManager
import lib.wordbit.data.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication2::class)
class DeprecatedStoresTest {
    /**
     * A getter, so the application context is fetched each time it is used rather than once at
     * construction.
     */
    private val context get() = BaseApplication2.getAppContext()

    @Before
    fun setUp() {
        AppManager.initialize(AppConstants())
        // Closing before nulling releases the open database. The next getInstance() creates and
        // opens a new helper.
        BookmarkDbHelper.instance?.close()
        BookmarkDbHelper.instance = null
        context.deleteDatabase("wrong.db")
    }

    /**
     * Reads the item_id of the row whose id is 0, the row the helper reserves for the favourite
     * entry.
     */
    private fun favoriteRowItemId(db: BookmarkDbHelper) =
            DbQueryUtil.queryObject(db, "SELECT item_id FROM item_bookmarks WHERE id = 0").getInt("item_id")

    @Test
    fun rowZeroIsKeptAtTheFavoriteItemId() {
        val db = BookmarkDbHelper.getInstance()
        assertEquals(-1, favoriteRowItemId(db))
        // Changes row 0 directly, then reopens the helper. Reading -1 again shows that opening the
        // helper restores this row.
        DbQueryUtil.execute(db, "UPDATE item_bookmarks SET item_id = 7 WHERE id = 0")
        db.close()
        BookmarkDbHelper.instance = null
        assertEquals(-1, favoriteRowItemId(BookmarkDbHelper.getInstance()))
    }

    @Test
    fun foldersAre40000ApartAndTheFavoriteFolderIsMadeWhenMissing() {
        val db = BookmarkDbHelper.getInstance()
        // With no folders, the last position is 0. Creating the favourite folder puts it at 40000,
        // and addFolder adds 40000 to the current last position (40000 + 40000 = 80000).
        DbQueryUtil.execute(db, "DELETE FROM folders")
        assertEquals(0, db.getLastPosition().toInt())
        val favorite = db.getFavoriteFolderId()
        assertEquals(40000, db.getLastPosition().toInt())
        // A second call finds the existing favourite folder instead of creating another one.
        assertEquals(favorite, db.getFavoriteFolderId())
        assertEquals(80000, db.addFolder("verbs").getInt("position"))
        assertEquals(80000, db.getLastPosition().toInt())
    }

    @Test
    fun itemsInAFolderComeOldestFirst() {
        val db = BookmarkDbHelper.getInstance()
        // "late" is inserted before "early". Getting "early" first shows the query orders by
        // created_at (100 before 200), not by insertion order.
        DbQueryUtil.execute(db, "INSERT INTO item_bookmarks (folder_id, word, item_id, created_at) VALUES (5, 'late', 2, 200)")
        DbQueryUtil.execute(db, "INSERT INTO item_bookmarks (folder_id, word, item_id, created_at) VALUES (5, 'early', 1, 100)")
        // generateSequence stops when moveToNext returns false, and `use` closes the cursor
        // afterwards.
        val words = db.queryItemsInFolder(5).use { c -> generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("word")) else null }.toList() }
        assertEquals(listOf("early", "late"), words)
    }

    @Test
    fun dailyCountIsTheStoredCountPlusOne() {
        // A date with no stored row counts as 0, so the first increment returns 1.
        assertEquals(1, StudyLogManager.getInstance().incrementDailyCount("2026-12-15"))
        // Writes a count of 4 directly through a separately opened StudyDbHelper. The next
        // increment must return 5, and a different date still starts at 1.
        StudyDbHelper(context).use { it.writableDatabase.execSQL("INSERT INTO tbl_study_log (date, scount) VALUES (?, ?)", arrayOf<Any>("2026-12-15", 4)) }
        assertEquals(5, StudyLogManager.getInstance().incrementDailyCount("2026-12-15"))
        assertEquals(1, StudyLogManager.getInstance().incrementDailyCount("2026-12-16"))
    }

    @Test
    fun substringBetweenKeepsTheMarkers() {
        assertEquals("[ab]", StringUtil.substringBetween("x[ab]y", "[", "]"))
        // When either marker is missing the result is an empty string, not null.
        assertEquals("", StringUtil.substringBetween("x[ab", "[", "]"))
        assertEquals("", StringUtil.substringBetween("xab]", "[", "]"))
    }

    @Test
    fun textColorsFollowStatePriority() {
        val view = TextView(context)
        // The four colours are 1 to 4 so each result names its argument. Pressed with selected
        // gives the second colour, checked with enabled the third, no state the fourth, and
        // enabled alone the first.
        TextColorHelper.setTextColors(view, 1, 2, 3, 4)
        val colors = view.textColors
        assertEquals(2, colors.getColorForState(intArrayOf(android.R.attr.state_pressed, android.R.attr.state_selected), 0))
        assertEquals(3, colors.getColorForState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), 0))
        assertEquals(4, colors.getColorForState(intArrayOf(), 0))
        assertEquals(1, colors.getColorForState(intArrayOf(android.R.attr.state_enabled), 0))
    }
}
