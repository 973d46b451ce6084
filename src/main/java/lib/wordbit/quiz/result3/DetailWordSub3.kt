/*
 * Fills the word-detail panel of a quiz result with the definition, example, more-info popup and
 * three other words, marking any other word that matches the user's answer. Every view field is
 * lateinit and must be assigned before initialize, because resetUi and applyTheme touch those
 * views straight away. initialize stores the result block's ResultData and CategoryItem2, hides
 * the optional sections and applies theme colors. showCorrectAnswer then reads that stored state
 * and reveals only the sections that have content.
 */
package lib.wordbit.quiz.result3

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import lib.wordbit.AppManager
import lib.wordbit.ThemeColors
import lib.wordbit.WordExamples
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.Item2
import lib.wordbit.moreinfo.MoreInfoPopup
import lib.wordbit.tags.MeaningFormatter

open class DetailWordSub3 {
    protected lateinit var container_detail_word: LinearLayout

    // Definition
    internal lateinit var layout_definition: LinearLayout
    internal lateinit var header_definition: TextView
    internal lateinit var text_definition: TextView

    // Example
    internal lateinit var layout_example: LinearLayout
    protected lateinit var mWordExamples: WordExamples

    // More Info
    internal lateinit var layout_more_info: LinearLayout

    //******************************************************************************** Others
    internal lateinit var layout_others: LinearLayout
    internal lateinit var header_others: TextView

    /**
     * Each of the three "other" slots has the same four views, and slot n shows otherItems[n-1].
     */
    internal lateinit var text_word_other1: TextView
    internal lateinit var text_grammar_other1: TextView
    internal lateinit var mark_my_answer1: LinearLayout
    internal lateinit var text_mean_other1: TextView

    internal lateinit var text_word_other2: TextView
    internal lateinit var text_grammar_other2: TextView
    internal lateinit var mark_my_answer2: LinearLayout
    internal lateinit var text_mean_other2: TextView

    internal lateinit var text_word_other3: TextView
    internal lateinit var text_grammar_other3: TextView
    internal lateinit var mark_my_answer3: LinearLayout
    internal lateinit var text_mean_other3: TextView

    private lateinit var mResultBlock: ResultBlock3
    private lateinit var mData: ResultData
    private lateinit var mCategoryItem: CategoryItem2


    fun initialize(resultBlock: ResultBlock3) {
        mResultBlock = resultBlock
        mData = mResultBlock.resultData
        mCategoryItem = mData.categoryItem

        // The update methods only ever set sections VISIBLE, so resetUi has to hide them first or
        // a section from a previous item would stay shown.
        resetUi()
        applyTheme()
    }

    internal fun showCorrectAnswer() {
        val item: Item2 = mCategoryItem.item

        // Word가 아니거나, Category가 상세 정보를 숨기는 경우엔 상세 정보를 보여주지 않는다.
        if (item.type != Item2.Type.WORD || mCategoryItem.category.isWordDetailHidden) {
            container_detail_word.setVisibility(View.GONE)
            return
        }
        container_detail_word.setVisibility(View.VISIBLE)

        updateDefinition()
        updateExample()
        updateMoreInfo()
        updateOthersList()
    }

    private fun updateDefinition() {
        val item: Item2 = mCategoryItem.item
        val text = MeaningFormatter.formatMeaning(item.mean)
        // If the formatted meaning is empty, the definition section stays GONE from resetUi.
        if (TextUtils.isEmpty(text)) {
            return
        }

        layout_definition.setVisibility(View.VISIBLE)
        text_definition.setText(text)
    }

    private fun updateExample() {
        val item: Item2 = mCategoryItem.item
        if (TextUtils.isEmpty(item.example)) {
            return
        }

        layout_example.setVisibility(View.VISIBLE)
        // This shows the example section only when the item has example text, then hands the whole
        // category item to the examples view.
        mWordExamples.updateCategory(mCategoryItem)
    }

    private fun updateMoreInfo() {
        val activity: Activity = AppManager.instance.getCurrentActivity()
        // The popup is attached to whichever activity AppManager reports as current, and resetUi
        // calls removeMoreInfo before this runs again.
        MoreInfoPopup.add(activity, mCategoryItem, layout_more_info)
    }

    private fun removeMoreInfo() {
        MoreInfoPopup.remove(layout_more_info)
    }

    private fun updateOthersList() {
        val others = mData.otherItems
        // Any count other than exactly three leaves the section hidden, since the views are fixed
        // at three slots and others[0..2] are indexed directly.
        if (others.size != 3) {
            return
        }
        layout_others.setVisibility(View.VISIBLE)

        run {
            val categoryItem: CategoryItem2 = others[0]
            val item: Item2 = categoryItem.item
            val word = item.word
            text_word_other1.setText(word)
            text_grammar_other1.setText(item.grammar)
            // Meanings are split per line and trailing empty lines are dropped. For example,
            // "run\nsprint\ndash\n" gives ["run","sprint","dash"]. An empty mean gives an empty
            // array, so the text is blank and the mark check gets "".
            var means: Array<String> = item.mean.split("\n".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val sb: StringBuffer = StringBuffer()
            // The range is 0 until min(size, 2), so at most the first two meanings are shown. In
            // the example above they appear as "run, sprint", and the comma is added only before
            // the second one.
            for (i in 0..Math.min(means.size, 2) - 1) {
                if (i == 1) sb.append(", ")
                sb.append(means[i])
            }
            text_mean_other1.setText(sb.toString())

            // Only the word and its first meaning are checked against the answer, not the second
            // meaning shown.
            if (checkMyAnswerMark(word, means.firstOrNull() ?: "")) {
                mark_my_answer1.setVisibility(View.VISIBLE)
            } else {
                mark_my_answer1.setVisibility(View.GONE)
            }
        }
        run {
            val categoryItem: CategoryItem2 = others[1]
            val item: Item2 = categoryItem.item
            val word = item.word
            text_word_other2.setText(word)
            text_grammar_other2.setText(item.grammar)
            var means: Array<String> = item.mean.split("\n".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val sb: StringBuffer = StringBuffer()
            for (i in 0..Math.min(means.size, 2) - 1) {
                if (i == 1) sb.append(", ")
                sb.append(means[i])
            }
            text_mean_other2.setText(sb.toString())

            if (checkMyAnswerMark(word, means.firstOrNull() ?: "")) {
                mark_my_answer2.setVisibility(View.VISIBLE)
            } else {
                mark_my_answer2.setVisibility(View.GONE)
            }
        }
        run {
            val categoryItem: CategoryItem2 = others[2]
            val item: Item2 = categoryItem.item
            val word = item.word
            text_word_other3.setText(word)
            text_grammar_other3.setText(item.grammar)
            var means: Array<String> = item.mean.split("\n".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val sb: StringBuffer = StringBuffer()
            for (i in 0..Math.min(means.size, 2) - 1) {
                if (i == 1) sb.append(", ")
                sb.append(means[i])
            }
            text_mean_other3.setText(sb.toString())

            if (checkMyAnswerMark(word, means.firstOrNull() ?: "")) {
                mark_my_answer3.setVisibility(View.VISIBLE)
            } else {
                mark_my_answer3.setVisibility(View.GONE)
            }
        }
    }

    private fun checkMyAnswerMark(word: String, mean: String): Boolean {
        val answer = mData.answer
        // This guard is needed because String.contains("") is always true, so without it an empty
        // answer would mark every slot.
        if (TextUtils.isEmpty(answer)) {
            return false
        }

        // The match is a case-sensitive substring test. An answer of "run" marks both "run" and
        // "rerun", as well as a first meaning that contains "run".
        if (word.contains(answer)) {
            return true
        }

        if (mean.contains(answer)) {
            return true
        }

        return false
    }

    private fun resetUi() {
        layout_definition.setVisibility(View.GONE)
        layout_example.setVisibility(View.GONE)
        layout_others.setVisibility(View.GONE)
        removeMoreInfo()
    }

    private fun applyTheme() {
        // Colors are read once during initialize, so a theme change only shows after initialize
        // runs again. Grammar and meaning texts keep their layout colors.
        ThemeColors.applyHeaderColor(header_definition)
        text_definition.setTextColor(ThemeColors.getTextColor())
        ThemeColors.applyHeaderColor(header_others)
        text_word_other1.setTextColor(ThemeColors.getTextColor())
        text_word_other2.setTextColor(ThemeColors.getTextColor())
        text_word_other3.setTextColor(ThemeColors.getTextColor())
    }
}
