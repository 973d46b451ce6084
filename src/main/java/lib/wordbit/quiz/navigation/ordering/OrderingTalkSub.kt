/*
 * Runs one word-ordering quiz. update splits a sentence into words and shows them as shuffled
 * buttons, and each tap appends its word to the input and hides the button. Clearing brings every
 * button back. Both the input and the correct order are joined with single spaces, so the two
 * getters compare directly as strings.
 */
package lib.wordbit.quiz.navigation.ordering

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit.data.CategoryItem2
import lib.wordbit.tags.MeaningFormatter

/**
 * Ordering quiz on a talk sentence (the item's first example): the words come shuffled as buttons,
 * and tapping them builds the answer in order. Tapping the answer clears it.
 */
open class OrderingTalkSub {

    private lateinit var textTitle: TextView
    private lateinit var textQuestion: TextView
    private lateinit var textAnswer: TextView
    private lateinit var layoutWords: LinearLayout

    private var mWords: List<String> = emptyList()
    private val mInput: MutableList<String> = ArrayList()

    fun initialize(fragment: Fragment) {
        // Needs the fragment's view, so this may run only after onCreateView; the !! throws
        // otherwise.
        val root = fragment.view!!.findViewById<LinearLayout>(R.id.layout_quiz_type_ordering_talk)
        textTitle = root.findViewById(R.id.text_ordering_title)
        textQuestion = root.findViewById(R.id.text_ordering_question)
        textAnswer = root.findViewById(R.id.text_ordering_answer)
        layoutWords = root.findViewById(R.id.layout_ordering_words)

        textAnswer.setOnClickListener { clearInput() }
    }

    fun update(categoryItem: CategoryItem2) {
        val item = categoryItem.item
        // Example lines alternate sentence and meaning; without an example the word itself is ordered.
        val lines = item.rawExample.split("\n")
        val sentence = if (lines[0].isNotBlank()) lines[0] else item.word

        textTitle.text = item.word
        textQuestion.text = if (lines.size > 1) lines[1] else MeaningFormatter.formatMeaning(item.mean)
        // Trimmed first, or leading spaces would give an empty first word; a run of whitespace
        // counts as one break.
        mWords = sentence.trim().split(Regex("\\s+"))

        layoutWords.removeAllViews()
        for (word in mWords.shuffled()) {
            val button = Button(layoutWords.context)
            button.isAllCaps = false
            button.text = word
            // Each button keeps its own word, so a repeated word gets separate buttons and
            // separate taps.
            button.setOnClickListener {
                mInput.add(word)
                button.visibility = View.GONE
                showInput()
            }
            layoutWords.addView(button)
        }
        // A new item starts with empty input.
        mInput.clear()
        showInput()
        applyTheme()
    }

    private fun clearInput() {
        mInput.clear()
        for (i in 0 until layoutWords.childCount) {
            layoutWords.getChildAt(i).visibility = View.VISIBLE
        }
        showInput()
    }

    private fun showInput() {
        textAnswer.text = getInputAnswer()
    }

    fun getInputAnswer(): String = mInput.joinToString(" ")

    fun getQuizAnswer(): String = mWords.joinToString(" ")

    fun showTitle(isShow: Boolean) {
        textTitle.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun applyTheme() {
        textTitle.setTextColor(ThemeColors.getTextColor())
        textQuestion.setTextColor(ThemeColors.getTextColor())
        textAnswer.setTextColor(ThemeColors.getAccentColor())
    }
}
