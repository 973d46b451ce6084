/*
 * Checks the learning card (WordSub) and the examples block (WordExamples_) against seeded words
 * and hand-built items. Each test inflates a layout, binds a generated singleton to it and calls
 * an update method, then reads back texts, visibilities, colours, clicks and speech. setUp resets
 * the theme, speech and accent prefs and the constants, and rebuilds the word database. It also
 * clears the SpeechPlayer singleton, so that a speech object created in this test is the one
 * spoken() finds. The @After step reinstalls default constants, because several tests install
 * anonymous overrides.
 */
package lib.wordbit

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.speech.tts.TextToSpeech
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lib.page.core.BaseAppManager
import lib.page.core.Prefs
import lib.wordbit.data.AppConstants
import lib.wordbit.data.Category
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.Item2
import lib.wordbit.data.store.AppSettings
import lib.wordbit.learning.WordSub
import lib.wordbit.learning.WordSub_
import lib.wordbit.report.ErrorReportDialog
import lib.wordbit.tts.SpeechPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WordCardTest {

    private lateinit var activity: Activity
    /**
     * Replaced by every card() call and by the examples test. v() and text() always search the
     * most recently inflated root.
     */
    private lateinit var root: View

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The plain activity becomes BaseAppManager's current activity before any card exists.
        // Clicks that open the report dialog use this activity, as the mail intent check shows.
        BaseAppManager.setCurrentActivity(activity)
        // All three flags start off, so every card begins in the light theme with no speech on
        // update. Single tests switch one flag on.
        for (key in listOf(ThemeColors.KEY_DARK_THEME, "auto_speak", "web_tts_enabled")) Prefs.set(key, false)
        Prefs.set("speaker_accent", "")
        AppManager.initialize(AppConstants())
        DbInitializer.rebuild()
        // Clears SpeechPlayer's private static field through reflection. The next spoken word then
        // builds a new TextToSpeech, which becomes the shadow's "last instance".
        SpeechPlayer::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Marks US English as available in the shadow engine, so that setting the language does
        // not fail inside the test.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
    }

    @After
    fun appConstants() = AppManager.initialize(AppConstants())

    /**
     * A throwaway FrameLayout supplies layout params without attaching the view. A fresh root per
     * call means no state from an earlier card carries over. The dark-theme test depends on this
     * when it calls card() a second time after switching the pref.
     */
    private fun card(): WordSub {
        root = activity.layoutInflater.inflate(R.layout.fragment_learning, FrameLayout(activity), false)
        return WordSub_.getInstance_(activity).also { it.bindViews(root) }
    }

    /**
     * The cast to T is unchecked at compile time. Asking for the wrong view type fails with
     * ClassCastException where the result is used.
     */
    private fun <T : View> v(id: Int): T = root.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()

    /**
     * Returns null when no TextToSpeech was created, so "nothing was spoken" and "no engine" read
     * the same. Otherwise it calls the init listener with SUCCESS itself and returns the last text
     * the shadow recorded.
     */
    private fun spoken(): String? {
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return null
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        return shadowOf(tts).lastSpokenText
    }

    /**
     * Builds category item 99 in category 1 around a SENTENCE item. The main text carries markup
     * ("<u>Go</u> on") that the card must strip. `raw` defaults to `example`, so callers pass it
     * only when the marked-up and plain example lines differ.
     */
    private fun item(tts: String, grammar: String, example: String = "", raw: String = example) =
            CategoryItem2(99, 1, 9, Item2(9, Item2.Type.SENTENCE, "", "x", "<u>Go</u> on", "go on", tts, "",
                    "", grammar, "continue", example, raw), Category(1, "c", false))

    @Test
    fun updateContentFillsTheCardFromTheItem() {
        val apple = DbInitializer.getCategoryItem(11)!!
        // Item 11 is the seeded "apple". With default constants and accent, the card shows the
        // plain transcription and hides the voice2 symbol.
        card().updateContent(apple)

        val main = v<TextView>(R.id.text_main).text as Spanned
        assertEquals("apple", main.toString())
        // The bold span must cover exactly the five characters of "apple": single() fails on zero
        // spans or on more than one.
        assertEquals(Typeface.BOLD, main.getSpans(0, 5, StyleSpan::class.java).single().style)
        assertEquals(View.GONE, v<View>(R.id.text_voice2_symbol).visibility)
        assertEquals(apple.item.tts, text(R.id.text_tts))
        assertEquals("noun", text(R.id.text_grammer))
        assertEquals("1. 사과\n2. 사과나무", text(R.id.text_mean))
        assertEquals(View.VISIBLE, v<View>(R.id.layout_detail).visibility)
        assertEquals(View.VISIBLE, v<View>(R.id.item_example2).visibility)
        assertEquals(View.GONE, v<View>(R.id.item_example3).visibility)
        assertEquals(1, v<LinearLayout>(R.id.layout_more_info).childCount)
        assertEquals(ThemeColors.mainTextColor(), v<TextView>(R.id.text_main).currentTextColor)
        // textSize is in pixels, while AppSettings.mainTextSize() is in sp. For example, 20 sp at
        // a scaledDensity of 1.5 must give 30 px.
        assertEquals(AppSettings.mainTextSize() * activity.resources.displayMetrics.scaledDensity,
                v<TextView>(R.id.text_main).textSize)
        // auto_speak is off, so updating the card creates no speech engine and spoken() returns
        // null.
        assertNull(spoken())
    }

    @Test
    fun accentAndConstantsChooseTranscriptionAndSymbol() {
        Prefs.set("speaker_accent", "uk")
        AppManager.initialize(object : AppConstants() {
            override fun showsVoice2Symbol() = true
        })
        val borrow = DbInitializer.getCategoryItem(12)!!
        // The "uk" accent makes the card show ttsUk in text_tts. With showsVoice2Symbol the symbol
        // view shows voice2 in the guide_option colour.
        card().updateContent(borrow)

        assertEquals(borrow.item.ttsUk, text(R.id.text_tts))
        assertEquals(borrow.item.voice2, text(R.id.text_voice2_symbol))
        assertEquals(activity.getColor(R.color.guide_option), v<TextView>(R.id.text_voice2_symbol).currentTextColor)

        AppManager.initialize(object : AppConstants() {
            override fun showsUkSymbol() = true
        })
        // A new card is needed so the newly installed constants are read. With showsUkSymbol, the
        // symbol view shows ttsUk instead of voice2.
        card().updateContent(borrow)
        assertEquals(borrow.item.ttsUk, text(R.id.text_voice2_symbol))
    }

    @Test
    fun emptyRowsAndNoDetailCasesAreHidden() {
        val card = card()
        card.updateContent(item(tts = "", grammar = ""))
        assertEquals("Go on", text(R.id.text_main))
        // An empty transcription removes its row with GONE. An empty grammar only makes its row
        // INVISIBLE, so the layout keeps its space.
        assertEquals(View.GONE, v<View>(R.id.text_tts).visibility)
        assertEquals(View.INVISIBLE, v<View>(R.id.layout_grammer).visibility)
        assertEquals(View.GONE, v<View>(R.id.layout_detail).visibility)
        card.updateContent(item(tts = "", grammar = "phrase")) // details, but no word to look up
        assertEquals(View.VISIBLE, v<View>(R.id.layout_detail).visibility)
        // Grammar alone brings the detail section back, but the more-info list stays empty.
        assertEquals(0, v<LinearLayout>(R.id.layout_more_info).childCount)

        AppManager.initialize(object : AppConstants() {
            // Marks category 1 as having no details. Seeded apple, which belongs to category 1,
            // then loses its detail section, although the first test showed it.
            override fun secondaryNoDetailCategory() = 1
        })
        card.updateContent(DbInitializer.getCategoryItem(11)!!)
        assertEquals(View.GONE, v<View>(R.id.layout_detail).visibility)
    }

    @Test
    fun autoSpeakAndTapSpeakTheWordAndReportOpensTheDialog() {
        Prefs.set("auto_speak", true)
        val card = card()
        card.updateContent(DbInitializer.getCategoryItem(11)!!)
        // With auto_speak on, updateContent alone speaks the word. The engine is created during
        // the update and read back through spoken().
        assertEquals("apple", spoken())

        Prefs.set("auto_speak", false)
        card.updateContent(DbInitializer.getCategoryItem(12)!!)
        // With auto_speak off, only the tap on the main area speaks "borrow". This proves the
        // speech comes from the click, not from the update.
        v<View>(R.id.layout_main).performClick()
        assertEquals("borrow", spoken())

        v<Button>(R.id.button_report_error).performClick()
        // Lets posted work on the main looper run before the latest dialog is fetched.
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as ErrorReportDialog
        assertEquals("borrow", dialog.findViewById<TextView>(R.id.text_title).text.toString())
        dialog.findViewById<EditText>(R.id.edit_message).setText("typo")
        dialog.findViewById<View>(R.id.button_ok).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        // The mail body puts the category item id and word on the first line, then the user's
        // message.
        assertEquals("item 12: borrow\ntypo", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun darkThemeChangesTheCardColoursAndIcon() {
        card()
        val lightColor = v<TextView>(R.id.text_main).currentTextColor
        Prefs.set(ThemeColors.KEY_DARK_THEME, true)
        // The second card is inflated after the pref changes. The comparison checks that the theme
        // is read when a card is built, not that a bound card recolours itself.
        card()

        assertNotEquals(lightColor, v<TextView>(R.id.text_main).currentTextColor)
        assertEquals(R.drawable.theme_tts_icon_dark, shadowOf(v<ImageView>(R.id.icon_tts_word).drawable).createdFromResId)
    }

    @Test
    fun examplesPairEvenAndOddLinesHideUnusedRowsAndSpeakTheRawLine() {
        val examples = WordExamples_.getInstance_(activity)
        root = activity.layoutInflater.inflate(R.layout.word_examples, FrameLayout(activity), false)
        examples.bindViews(root)
        // Lines alternate between example and meaning: "A 1"/"mA", "B"/"mB", then "C" with no
        // meaning. Three rows are used and the fifth line has no partner.
        examples.updateCategory(item("", "", example = "<b>A</b> 1\nmA\nB\nmB\nC", raw = "A 1\nmA\nB\nmB\nC"))

        val rows = listOf(R.id.item_example1, R.id.item_example2, R.id.item_example3, R.id.item_example4, R.id.item_example5)
                .map { v<LinearLayout>(it) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), rows.map { it.visibility })
        // The shown example has its markup stripped: "<b>A</b> 1" appears as "A 1".
        assertEquals("A 1", rows[0].findViewById<TextView>(R.id.text_example).text.toString())
        assertEquals("mA", rows[0].findViewById<TextView>(R.id.text_mean).text.toString())
        // The third row has no meaning line, so only its meaning view is removed and the row
        // itself stays visible.
        assertEquals(View.GONE, rows[2].findViewById<View>(R.id.text_mean).visibility)

        rows[1].performClick()
        // Tapping row 2 speaks the raw line at the same position, "B".
        assertEquals("B", spoken())

        // Seven example/meaning pairs exceed the five rows. Rows 1 to 5 fill with e1 to e5, and e6
        // and e7 are not shown.
        examples.updateCategory(item("", "", example = (1..7).joinToString("\n") { "e$it\nm$it" }))
        assertTrue(rows.all { it.visibility == View.VISIBLE })
        assertEquals("e5", rows[4].findViewById<TextView>(R.id.text_example).text.toString())
    }
}
