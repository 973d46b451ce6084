/*
 * Fills a layout with one tappable row that opens the shown word in a web dictionary through an
 * ACTION_VIEW intent. remove empties the layout, and add calls it first, so repeated calls never
 * pile up rows.
 */
package lib.wordbit.moreinfo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit.data.CategoryItem2

/**
 * More-info rows under a word: a link that looks the word up in a web dictionary.
 */
object MoreInfoPopup {

    private const val DICTIONARY_URL = "https://en.wiktionary.org/wiki/"

    /** Replaces the rows of [layout] with the links for [categoryItem]; a tap opens the browser. */
    @JvmStatic
    fun add(activity: Activity?, categoryItem: CategoryItem2, layout: LinearLayout) {
        remove(layout)
        val word = categoryItem.item.word
        // A null or empty word leaves the layout empty.
        if (word.isNullOrEmpty()) return
        val row = TextView(layout.context)
        row.text = layout.context.getString(R.string.more_info_dictionary, word)
        row.setTextColor(ThemeColors.getAccentColor())
        row.setOnClickListener {
            // The word is URI-encoded, so for example "ice cream" is appended as "ice%20cream".
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(DICTIONARY_URL + Uri.encode(word)))
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                // Without an activity, the start comes from the layout's context, which needs a
                // new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                layout.context.startActivity(intent)
            }
        }
        layout.addView(row)
    }

    @JvmStatic
    fun remove(layout: LinearLayout) {
        layout.removeAllViews()
    }
}
