/*
 * Every query opens words.db, runs and closes it again, copying results into CategoryItem2 objects
 * before the close. Navigation works on link ids within the category that CategoryPrefs reports as
 * current. Current, next and previous pick the link equal to, just above or just below the
 * position's link id. rebuild replaces all three tables together from the JSON.
 */
package lib.wordbit.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import lib.page.core.BaseApplication2
import lib.wordbit.data.store.EventLogger
import lib.wordbit.data.store.category.CategoryPrefs
import org.json.JSONObject

/**
 * The word database "words.db": categories, items, and category_items placing items in categories
 * (ordered by id). rebuild() reloads it from the shipped assets/words.json. The study position is
 * the (category, item) pair stored by EventLogger.setPosition; before any is stored it is the first
 * item of the category.
 */
object DbInitializer {
    private const val DB_NAME = "words.db"
    private const val DATA_ASSET = "words.json"

    /**
     * Column order is fixed because read takes columns by index: 0 to 2 the link, 3 and 4 the
     * category, 5 to 16 the item. Inner joins drop links whose item or category is missing.
     */
    private const val SELECT = "SELECT ci.id, ci.category_id, ci.item_id, c.name, c.word_detail_hidden," +
            " i.type, i.word, i.content, i.content_tags, i.speak_text, i.tts, i.tts_uk, i.voice2, i.grammar," +
            " i.mean, i.example, i.raw_example" +
            " FROM category_items ci JOIN items i ON i.id = ci.item_id JOIN categories c ON c.id = ci.category_id"

    // Link id of the stored position, or of the category's first item when none is stored there.
    private const val POSITION = "COALESCE((SELECT id FROM category_items WHERE category_id = ? AND item_id = ?)," +
            " (SELECT MIN(id) FROM category_items WHERE category_id = ?))"

    /**
     * use closes the database when the block returns or throws, so callers must finish with their
     * cursors inside the block.
     */
    private fun <T> withDb(block: (SQLiteDatabase) -> T): T =
            BaseApplication2.getAppContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null).use(block)

    /**
     * Drops the tables and loads them again from the shipped data file, in one transaction.
     */
    fun rebuild() {
        // The whole file is parsed before the database is opened, so malformed JSON throws while
        // the old tables are still intact.
        val data = BaseApplication2.getAppContext().assets.open(DATA_ASSET).bufferedReader().use { JSONObject(it.readText()) }
        withDb { db ->
            db.beginTransaction()
            // Any failure below leaves the transaction unmarked, and endTransaction then rolls
            // back to the previous tables.
            try {
                db.execSQL("DROP TABLE IF EXISTS category_items")
                db.execSQL("DROP TABLE IF EXISTS items")
                db.execSQL("DROP TABLE IF EXISTS categories")
                db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, word_detail_hidden INTEGER)")
                db.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY, type TEXT, word TEXT, content TEXT," +
                        " content_tags TEXT, speak_text TEXT, tts TEXT, tts_uk TEXT, voice2 TEXT, grammar TEXT," +
                        " mean TEXT, example TEXT, raw_example TEXT)")
                db.execSQL("CREATE TABLE category_items (id INTEGER PRIMARY KEY, category_id INTEGER, item_id INTEGER)")
                // The index on (category_id, item_id) serves both the category filter and the
                // stored-position lookup.
                db.execSQL("CREATE INDEX category_items_category ON category_items (category_id, item_id)")

                val categories = data.getJSONArray("categories")
                for (n in 0 until categories.length()) {
                    val c = categories.getJSONObject(n)
                    // wordDetailHidden is optional and stored as 1 or 0; a missing id or name
                    // throws and rolls back.
                    db.execSQL("INSERT INTO categories (id, name, word_detail_hidden) VALUES (?, ?, ?)",
                            arrayOf<Any>(c.getInt("id"), c.getString("name"), if (c.optBoolean("wordDetailHidden")) 1 else 0))
                }
                val items = data.getJSONArray("items")
                for (n in 0 until items.length()) {
                    val i = items.getJSONObject(n)
                    // A missing optional field is stored as an empty string. type defaults to
                    // WORD's name so that Item2.Type.valueOf in read accepts it, and rawExample
                    // falls back to example.
                    val example = i.optString("example")
                    db.execSQL("INSERT INTO items (id, type, word, content, content_tags, speak_text, tts, tts_uk, voice2," +
                            " grammar, mean, example, raw_example) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            arrayOf<Any>(i.getInt("id"), i.optString("type", Item2.Type.WORD.name), i.getString("word"),
                                    i.optString("content"), i.optString("contentTags"), i.optString("speakText"),
                                    i.optString("tts"), i.optString("ttsUk"), i.optString("voice2"),
                                    i.optString("grammar"), i.optString("mean"), example,
                                    i.optString("rawExample", example)))
                }
                val links = data.getJSONArray("categoryItems")
                for (n in 0 until links.length()) {
                    val l = links.getJSONObject(n)
                    // Link ids are taken from the file as given, and they set the study order
                    // within a category.
                    db.execSQL("INSERT INTO category_items (id, category_id, item_id) VALUES (?, ?, ?)",
                            arrayOf<Any>(l.getInt("id"), l.getInt("categoryId"), l.getInt("itemId")))
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * The category item with this id (CategoryItem2.getId), or null.
     */
    fun getCategoryItem(id: Int): CategoryItem2? = queryOne("$SELECT WHERE ci.id = ?", id)

    /**
     * The item at the study position of the current category, or null when the category is empty.
     */
    fun getCurrentItem(): CategoryItem2? = queryFromPosition("=", "")

    /**
     * The item after the study position. Throws NoSuchElementException at the last item.
     */
    fun getNextItem(): CategoryItem2? =
            queryFromPosition(">", "") ?: throw NoSuchElementException("no item after the position")

    /**
     * The item before the study position. Throws NoSuchElementException at the first item.
     */
    fun getPrevItem(): CategoryItem2? =
            queryFromPosition("<", " DESC") ?: throw NoSuchElementException("no item before the position")

    /**
     * Up to count other items of the item's category, in random order (the quiz result's others).
     */
    fun getOtherItems(item: CategoryItem2, count: Int): List<CategoryItem2> = withDb { db ->
        db.rawQuery("$SELECT WHERE ci.category_id = ? AND ci.id <> ? ORDER BY RANDOM() LIMIT ?",
                arrayOf(item.categoryId.toString(), item.id.toString(), count.toString())).use { c ->
            val items = ArrayList<CategoryItem2>()
            // Rows are read while the cursor is open. A count of 0, or a category with no other
            // link, yields an empty list.
            while (c.moveToNext()) items.add(read(c))
            items
        }
    }

    /**
     * The arguments fill the four placeholders in order: the category filter, then the category
     * and item of the stored position, then the category for the MIN fallback. Example: with links
     * 10, 11 and 12 and the position at 11, = gives 11, > gives 12 and < with DESC gives 10.
     */
    private fun queryFromPosition(compare: String, order: String): CategoryItem2? {
        val categoryId = CategoryPrefs.currentCategoryId()
        return queryOne("$SELECT WHERE ci.category_id = ? AND ci.id $compare $POSITION ORDER BY ci.id$order LIMIT 1",
                categoryId, categoryId, EventLogger.getLastItemId(), categoryId)
    }

    /**
     * rawQuery binds only strings, so the Int arguments are converted, and only the first row is
     * read.
     */
    private fun queryOne(sql: String, vararg args: Int): CategoryItem2? = withDb { db ->
        db.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
            if (c.moveToFirst()) read(c) else null
        }
    }

    private fun read(c: Cursor): CategoryItem2 {
        // The item's type text must name an Item2.Type constant, otherwise valueOf throws.
        val item = Item2(c.getInt(2), Item2.Type.valueOf(c.getString(5)), c.getString(6), c.getString(7),
                c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12),
                c.getString(13), c.getString(14), c.getString(15), c.getString(16))
        // The category id and the link's categoryId both come from column 1, so they always match.
        val category = Category(c.getInt(1), c.getString(3), c.getInt(4) != 0)
        return CategoryItem2(c.getInt(0), c.getInt(1), c.getInt(2), item, category)
    }
}
