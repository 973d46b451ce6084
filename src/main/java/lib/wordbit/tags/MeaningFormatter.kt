/*
 * Text helpers for items. formatMeaning numbers the lines of a meaning, formatItem gives a WORD
 * item's word with optional bold tags, and animate plays a short scale pop on a view.
 */
package lib.wordbit.tags

import android.text.TextUtils
import android.view.View
import lib.wordbit.data.Item2

object MeaningFormatter {

    /**
     * A meaning holds one sense per line. Lines are trimmed and blank ones dropped; two or more
     * senses are numbered, e.g. "run\n sprint" gives "1. run\n2. sprint". Null stays null.
     */
    @JvmStatic
    fun formatMeaning(mean: String?): CharSequence? {
        if (mean == null) {
            return null
        }
        val lines = mean.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.size < 2) {
            // With no non-blank line, as for "  \n ", the result is ""; a single line is returned
            // bare, with no number.
            return lines.firstOrNull() ?: ""
        }
        return lines.mapIndexed { i, line -> "${i + 1}. $line" }.joinToString("\n")
    }

    /**
     * Main text of a WORD item: its word, in a bold tag when [bold] is set. Null for other items
     * and for a word-less item, so the caller keeps the content tags.
     */
    @JvmStatic
    @JvmOverloads
    fun formatItem(item: Item2, bold: Boolean = false): String? {
        val word = item.word
        if (item.type != Item2.Type.WORD || TextUtils.isEmpty(word)) {
            return null
        }
        return if (bold) "<b>$word</b>" else word
    }

    /** Short scale pop, e.g. on a toggled button. */
    @JvmStatic
    fun animate(view: View) {
        // Cancelling first lets repeated taps restart from the current scale instead of queueing.
        // The pop takes 200 ms in all: 100 ms up to 1.3, then 100 ms back.
        view.animate().cancel()
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100)
        }
    }
}
