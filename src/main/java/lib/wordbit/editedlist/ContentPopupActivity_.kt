/*
 * Builds its view in code: it looks up the category item for the id extra and puts its tagged
 * content and its formatted meaning in two stacked TextViews. A tap anywhere finishes it.
 */
package lib.wordbit.editedlist

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import lib.wordbit.data.DbInitializer
import lib.wordbit.tags.MeaningFormatter
import lib.wordbit.tags.TagsHandler

/**
 * Popup with the item of the "item_id" extra: its content with tags and its meaning. It returns
 * RESULT_OK to the caller and closes on a tap.
 */
class ContentPopupActivity_ : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as id 0; when no item is found, the content text stays null and
        // formatMeaning is given null.
        val item = DbInitializer.getCategoryItem(intent.getIntExtra("item_id", 0))?.getItem()

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(this).apply { text = item?.getContent()?.let { TagsHandler.applyTags(it) } })
        layout.addView(TextView(this).apply { text = MeaningFormatter.formatMeaning(item?.getMean()) })
        layout.setOnClickListener { finish() }
        setContentView(layout)

        // Set before any tap, so the caller gets RESULT_OK however the popup is closed.
        setResult(RESULT_OK)
    }
}
