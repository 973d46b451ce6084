/*
 * Robolectric tests of the quiz screen. Each test launches the main activity on the "quiz" page,
 * takes the QuizFragment from its fragment container and drives it through clicks, preferences and
 * direct calls on its mQuizContainer, mQuizBlock, mResultBlock3 and mQuizNavigator. The @Before
 * step moves the saved position back to item 1 and clears the quiz preferences. Every test
 * therefore opens on the same ordering-talk question, built from one example sentence. Small
 * extension helpers find views, read their text and tap word buttons in sequence to build an
 * answer.
 */
package lib.wordbit.quiz

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import lib.page.core.Prefs
import lib.page.core.ui.slidetounlock.SlideLayout
import lib.wordbit.AppManager
import lib.wordbit.R
import lib.wordbit._deprecate.prefs.PreferenceHelper as LegacyPrefs
import lib.wordbit.data.AppConstants
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.Item2
import lib.wordbit.data.store.EventLogger
import lib.wordbit.data.store.SavedItemIds
import lib.wordbit.dialog.BackupRemindDialog
import lib.wordbit.launchMain
import lib.wordbit.learning.drag
import lib.wordbit.learning.idle
import lib.wordbit.quiz.QuizUtil.Difficulty
import lib.wordbit.quiz.QuizUtil.QuizType
import lib.wordbit.quiz.QuizUtil.SwitchMode
import lib.wordbit.quiz.result3.ResultData
import lib.wordbit.tags.MeaningFormatter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuizScreenTest {

    /**
     * The example sentence of the first item; the ordering-talk quiz asks for it to be rebuilt by
     * tapping its words in order.
     */
    private val sentence = "She ate an apple for lunch."

    @Before
    fun startAtFirstWord() {
        // Moving the position back to item 1 makes every test open on the same word, whatever an
        // earlier test navigated to.
        EventLogger.setPosition("", 1, 1)
        // Removing these keys puts each setting back to the value the code uses when the key is
        // absent. The first test shows that this default is the ordering-talk quiz type.
        for (key in listOf("quiz_type", "quiz_difficulty", "quiz_switch_mode", "saved_item_ids", "wrong_item_ids",
                        "backup_remind_threshold", "skip_to_next", "quiz_finished_at")) Prefs.remove(key)
        // The simple action bar starts off, so the quiz title stays visible, as the later
        // compact-mode test expects.
        LegacyPrefs.setSimpleActionbarState(false)
    }

    /**
     * Resetting ShadowDialog drops any dialog shown while launching, so later assertNull checks on
     * the latest dialog only see dialogs that the test itself triggered.
     */
    private fun quiz(): QuizFragment {
        val f = launchMain("quiz").get().supportFragmentManager.findFragmentById(R.id.fragment_container) as QuizFragment
        ShadowDialog.reset()
        return f
    }

    /**
     * view!! throws if the fragment has no view yet; quiz() returns only after launch, so the view
     * exists.
     */
    private fun QuizFragment.v(id: Int): View = view!!.findViewById(id)
    private fun QuizFragment.text(id: Int) = (v(id) as TextView).text.toString()

    /**
     * For each word, taps the first button that is visible and has exactly that text. first throws
     * NoSuchElementException when no visible button matches, which fails the test.
     */
    private fun QuizFragment.order(words: List<String>) {
        val layout = v(R.id.layout_ordering_words) as ViewGroup
        for (w in words) (0 until layout.childCount).map { layout.getChildAt(it) as Button }
                .first { it.visibility == View.VISIBLE && it.text.toString() == w }.performClick()
    }

    @Test
    fun quizShowsPanelOfItsTypeAndButtonsForIt() {
        val f = quiz()
        assertEquals("apple", f.text(R.id.text_ordering_title))
        assertEquals(View.VISIBLE, f.v(R.id.layout_quiz_type_ordering_talk).visibility)
        // Each quiz type is paired with the panel that should be the only one shown for it.
        val panels = mapOf(QuizType.x1CHOICE to R.id.layout_quiz_type_4x1,
                QuizType.x1CHOICE_SWITCH to R.id.layout_quiz_type_4x1_switch,
                QuizType.SPELLING to R.id.layout_quiz_type_spelling,
                QuizType.ORDERING_TALK to R.id.layout_quiz_type_ordering_talk,
                QuizType.ORDERING_PATTERN to R.id.layout_quiz_type_ordering_pattern)
        for ((type, id) in panels) {
            Prefs.set("quiz_type", type.name)
            // The preference alone does not change the screen; applyUiForQuizType must run to
            // switch panels. The choice types then show the switch button, and all other types
            // show the difficulty button.
            f.mQuizContainer.applyUiForQuizType()
            for (other in panels.values) assertEquals(other == id, f.v(other).visibility == View.VISIBLE)
            val choice = type == QuizType.x1CHOICE || type == QuizType.x1CHOICE_SWITCH
            assertEquals(!choice, f.v(R.id.layout_button_difficulty).visibility == View.VISIBLE)
            assertEquals(choice, f.v(R.id.layout_button_switch).visibility == View.VISIBLE)
        }
    }

    @Test
    fun favouriteTogglesWithToastAndRemindsBackupInsideWindow() {
        // With the threshold at 1, the counts reached below show when the reminder appears: 1
        // saved item gives no dialog, 2 give BackupRemindDialog, and 900 give none.
        Prefs.set("backup_remind_threshold", 1)
        val f = quiz()
        val fav = f.v(R.id.button_favorite)
        fav.performClick()
        idle()
        // The current item must be saved under 1 and the button selected, with the saved toast and
        // no reminder dialog.
        assertTrue(fav.isSelected && SavedItemIds.isSaved(1, f.currentItem.getId()))
        assertEquals(f.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        fav.performClick()
        idle()
        assertFalse(fav.isSelected || SavedItemIds.isSaved(1, f.currentItem.getId()))
        assertEquals(f.getString(R.string.bookmark_delete), ShadowToast.getTextOfLatestToast())

        // One extra saved pair means this toggle brings the count to two, the case that shows
        // BackupRemindDialog.
        Prefs.set("saved_item_ids", "[[2,99]]")
        fav.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is BackupRemindDialog)

        ShadowDialog.reset()
        // 899 seeded pairs plus the toggled current item make 900, as the next assertion confirms;
        // no reminder appears at that count.
        Prefs.set("saved_item_ids", JSONArray((1..899).map { JSONArray(listOf(2, 1000 + it)) }).toString())
        fav.performClick()
        assertEquals(900, SavedItemIds.count())
        assertNull(ShadowDialog.getLatestDialog())

        try {
            // Making noFavoriteItemId return the current item's id causes setFavoriteIcon to hide
            // the favourite button. AppManager's constants are shared by every test, so the
            // finally block puts the defaults back.
            AppManager.initialize(object : AppConstants() {
                override fun noFavoriteItemId() = f.currentItem.getId()
            })
            f.mQuizContainer.setFavoriteIcon(f.currentItem)
            assertEquals(View.GONE, fav.visibility)
        } finally {
            AppManager.initialize(AppConstants())
        }
    }

    @Test
    fun difficultyAndSwitchModeCycleAndRenewTheQuiz() {
        val f = quiz()
        // The icons are listed in Difficulty ordinal order, because each is checked by comparing
        // its index with expected.ordinal.
        val icons = listOf(R.id.icon_difficulty_easy, R.id.icon_difficulty_normal, R.id.icon_difficulty_hard)
                .map { f.v(it) as ImageView }
        // Each click moves difficulty one step, giving HARD, then EASY, then NORMAL. One word is
        // entered before every click, so the empty input afterwards shows that the quiz was
        // renewed. Only the icon for the selected difficulty has a colour filter.
        for (expected in listOf(Difficulty.HARD, Difficulty.EASY, Difficulty.NORMAL)) {
            f.order(listOf("She"))
            f.v(R.id.button_difficulty).performClick()
            assertEquals(expected, QuizUtil.getDifficulty())
            icons.forEachIndexed { i, icon -> assertEquals(i == expected.ordinal, icon.colorFilter != null) }
            assertEquals("", f.mQuizBlock.getInputAnswer())
        }

        val switch = f.v(R.id.button_switch) as ImageView
        // The switch mode goes SWITCH, RANDOM, NORMAL. After just the first posted task, the
        // button is disabled and the input is still there. After idling 1000 ms, the button is
        // enabled again, the mode has changed and the input is cleared, so the quiz is renewed
        // only after that delay.
        for (expected in listOf(SwitchMode.SWITCH, SwitchMode.RANDOM, SwitchMode.NORMAL)) {
            f.order(listOf("She"))
            switch.performClick()
            shadowOf(Looper.getMainLooper()).runOneTask()
            assertFalse(switch.isEnabled)
            assertEquals("She", f.mQuizBlock.getInputAnswer())
            idle(1000)
            assertTrue(switch.isEnabled)
            assertEquals(expected, QuizUtil.getSwitchMode())
            assertEquals(expected == SwitchMode.SWITCH, switch.colorFilter != null)
            assertEquals("", f.mQuizBlock.getInputAnswer())
        }
    }

    @Test
    fun simpleActionbarStoresNegatedStateAndCompactsTheQuiz() {
        val f = quiz()
        val button = f.v(R.id.button_simple_actionbar)
        // The button starts selected while the stored state is false; the stored value is the
        // negation of the selection, and true hides the quiz title.
        assertTrue(button.isSelected)
        button.performClick()
        assertTrue(LegacyPrefs.getSimpleActionbarState())
        assertFalse(button.isSelected)
        assertEquals(View.GONE, f.v(R.id.text_ordering_title).visibility)
        button.performClick()
        assertFalse(LegacyPrefs.getSimpleActionbarState())
        assertEquals(View.VISIBLE, f.v(R.id.text_ordering_title).visibility)
    }

    @Test
    fun orderingTalkBuildsTheAnswerFromTappedWords() {
        val f = quiz()
        // The expected answer is the whole sentence, while the question shows its translation.
        assertEquals(sentence, f.mQuizBlock.getQuizAnswer())
        assertEquals("그녀는 점심으로 사과를 먹었다.", f.text(R.id.text_ordering_question))
        f.order(listOf("She", "ate"))
        assertEquals("She ate", f.mQuizBlock.getInputAnswer())
        assertEquals("She ate", f.text(R.id.text_ordering_answer))
        // Tapping the built answer clears it, so the words can be tapped again from the start.
        f.v(R.id.text_ordering_answer).performClick()
        assertEquals("", f.mQuizBlock.getInputAnswer())
        f.order(sentence.split(" "))
        assertEquals(sentence, f.mQuizBlock.getInputAnswer())
    }

    @Test
    fun submitSavesOnlyAWrongAnswerAndShowsTheResult() {
        val f = quiz()
        // A correct order leaves "wrong_item_ids" empty but still shows the result detail.
        f.order(sentence.split(" "))
        f.v(R.id.button_submit).performClick()
        assertEquals("[]", Prefs.get("wrong_item_ids", "[]"))
        assertEquals(View.VISIBLE, f.v(R.id.container_detail_word).visibility)

        // The answer is cleared and rebuilt with the first two words swapped. That wrong
        // submission appends the current item's id to the JSON array.
        f.v(R.id.text_ordering_answer).performClick()
        f.order(listOf("ate", "She", "an", "apple", "for", "lunch."))
        f.v(R.id.button_submit).performClick()
        assertEquals("[${f.currentItem.getId()}]", Prefs.get("wrong_item_ids", "[]"))
    }

    @Test
    fun resultShowsDetailAndExactlyThreeOthersMarkedByAnswer() {
        val f = quiz()
        val item = f.currentItem
        // Three other items fill the three "other" rows of the result.
        val others = DbInitializer.getOtherItems(item, 3)
        val rows = listOf(listOf(R.id.text_word_other1, R.id.text_mean_other1, R.id.mark_my_answer1),
                listOf(R.id.text_word_other2, R.id.text_mean_other2, R.id.mark_my_answer2),
                listOf(R.id.text_word_other3, R.id.text_mean_other3, R.id.mark_my_answer3)).map { ids -> ids.map { f.v(it) } }
        // For each answer, the test checks the detail block and every row of the others. Each row
        // shows the word and its first two meaning lines joined by ", ". A row is marked when its
        // word, or its first meaning line, contains the answer.
        for (answer in listOf("borrow", "궁금")) {
            f.mResultBlock3.showResult(ResultData(QuizType.ORDERING_TALK, item, answer, sentence, others))
            assertEquals(View.VISIBLE, f.v(R.id.container_detail_word).visibility)
            assertEquals(MeaningFormatter.formatMeaning(item.getItem().getMean()).toString(), f.text(R.id.text_definition))
            assertEquals(View.VISIBLE, f.v(R.id.item_example1).visibility)
            assertTrue((f.v(R.id.layout_more_info) as ViewGroup).childCount > 0)
            assertEquals(View.VISIBLE, f.v(R.id.layout_others).visibility)
            others.zip(rows).forEach { (other, row) ->
                val means = other.getItem().getMean().split("\n")
                assertEquals(other.getItem().getWord(), (row[0] as TextView).text.toString())
                assertEquals(means.take(2).joinToString(", "), (row[1] as TextView).text.toString())
                val marked = other.getItem().getWord().contains(answer) || means[0].contains(answer)
                assertEquals(marked, row[2].visibility == View.VISIBLE)
            }
        }
        // After the loop, the last answer has marked exactly one of the three rows.
        assertEquals(1, rows.count { it[2].visibility == View.VISIBLE })
        // Others with a blank-lines-only meaning show no meaning and are marked by the word alone.
        val blank = CategoryItem2(0, 1, 0, Item2(0, Item2.Type.WORD, "pear", "", "", "", "", "", "", "", "\n\n", "", ""), item.getCategory())
        f.mResultBlock3.showResult(ResultData(QuizType.ORDERING_TALK, item, "pea", sentence, listOf(blank, blank, blank)))
        for (row in rows) assertEquals(listOf("", View.VISIBLE), listOf((row[1] as TextView).text.toString(), row[2].visibility))

        // With fewer than three others, the whole others layout is hidden.
        f.mResultBlock3.showResult(ResultData(QuizType.ORDERING_TALK, item, "", sentence, others.take(2)))
        assertEquals(View.GONE, f.v(R.id.layout_others).visibility)
        // No detail for a category that hides it, nor for an item that is not a word.
        val sentenceItem = CategoryItem2(0, 1, 0, Item2(0, Item2.Type.SENTENCE, "", "", "", "", "", "", "", "", "", "", ""), item.getCategory())
        // A normal result is shown first so the detail container is visible. Its hiding can then
        // only come from the second call, with item 21's category or a SENTENCE item.
        for (noDetail in listOf(DbInitializer.getCategoryItem(21)!!, sentenceItem)) {
            f.mResultBlock3.showResult(ResultData(QuizType.ORDERING_TALK, item, "", sentence, others))
            f.mResultBlock3.showResult(ResultData(QuizType.ORDERING_TALK, noDetail, "", sentence, others))
            assertEquals(View.GONE, f.v(R.id.container_detail_word).visibility)
        }
    }

    @Test
    fun finishSliderClosesPastSeventyPercentElseSnapsBack() {
        val f = quiz()
        val slider = f.v(R.id.layout_slider) as SlideLayout
        val bubble = f.v(R.id.bubble_today_count)
        assertEquals(EventLogger.getTodayCount(), f.text(R.id.text_bubble_today_count))
        drag(slider, 0.5f) { assertEquals(View.VISIBLE, bubble.visibility) }
        assertEquals(View.GONE, bubble.visibility)
        assertEquals(0f, f.v(R.id.slider_thumb).translationX)
        assertFalse(f.activity!!.isFinishing || Prefs.get("quiz_finished_at", 0L) > 0)
        drag(slider, 0.9f)
        assertTrue(f.activity!!.isFinishing && Prefs.get("quiz_finished_at", 0L) > 0)
    }

    @Test
    fun saveNextItem2MovesToNextItemWhenSkipSettingIsOn() {
        // With skip_to_next absent, saving from item 1 finishes the activity and moves to item 2,
        // while from item 4 the last id stays 4. With skip_to_next false, item 1 stays put. In
        // saved-item mode with two saved pairs, two calls from index 0 leave the index at 1.
        val f = quiz()
        f.mQuizNavigator.saveNextItem2()
        assertTrue(f.activity!!.isFinishing)
        assertEquals(2, EventLogger.getLastItemId())
        EventLogger.setPosition("", 1, 4)
        f.mQuizNavigator.saveNextItem2()
        assertEquals(4, EventLogger.getLastItemId())
        Prefs.set("skip_to_next", false)
        EventLogger.setPosition("", 1, 1)
        f.mQuizNavigator.saveNextItem2()
        assertEquals(1, EventLogger.getLastItemId())

        Prefs.set("skip_to_next", true)
        Prefs.set("saved_item_ids", "[[1,11],[1,12]]")
        EventLogger.setPosition("", 0)
        f.mQuizNavigator.saveNextItem2()
        f.mQuizNavigator.saveNextItem2()
        assertEquals(1, EventLogger.getCurrentIndex())
    }

    @Test
    fun darkThemeChangesTheQuizIconsAndColours() {
        // The navigator's background colour from a light-theme launch is compared with a
        // dark-theme launch. The finally block turns dark theme off again so later tests see the
        // light theme.
        val navColor = { f: QuizFragment -> (f.v(R.id.navigator).background as android.graphics.drawable.ColorDrawable).color }
        val light = navColor(quiz())
        Prefs.set(lib.wordbit.ThemeColors.KEY_DARK_THEME, true)
        try {
            val f = quiz()
            assertEquals(R.drawable.theme_favorite_dark, shadowOf((f.v(R.id.button_favorite) as ImageView).drawable).createdFromResId)
            assertEquals(R.drawable.quiz_slide_bg_dark, shadowOf(f.v(R.id.layout_slider).background).createdFromResId)
            assertTrue(light != navColor(f))
        } finally {
            Prefs.set(lib.wordbit.ThemeColors.KEY_DARK_THEME, false)
        }
    }
}
