/*
 * Robolectric tests for TagsHandler.applyTags, which turns inline tags into Android spans over the
 * enclosed text and removes the tags themselves, and for MeaningFormatter's text and animation
 * helpers. Default colours come from ThemeColors and depend on the dark-theme preference, so
 * @Before forces the light theme. The span helper requires exactly one span of a given type to
 * cover a given substring exactly, so stray or overlapping spans fail the test.
 */
package lib.wordbit.tags

import android.app.Activity
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import org.robolectric.RuntimeEnvironment
import lib.page.core.Prefs
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit.data.Item2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TagsHandlerTest {

    @Before
    fun lightTheme() {
        Prefs.set(ThemeColors.KEY_DARK_THEME, false)
    }

    /** The one span of [type] covering the first [text] in [s]. */
    private fun <T : CharacterStyle> span(s: Spanned, type: Class<T>, text: String): T {
        // Only the first occurrence of the text is checked. If the text is missing, indexOf
        // returns -1, no span matches, and the assertion fails with the type and text in its
        // message.
        val start = s.indexOf(text)
        val found = s.getSpans(0, s.length, type).filter { s.getSpanStart(it) == start && s.getSpanEnd(it) == start + text.length }
        assertEquals("$type over '$text'", 1, found.size)
        return found[0]
    }

    @Test
    fun everyTagKindBecomesItsSpanOverItsTextAndTheTagsAreDropped() {
        // Covers every tag kind: b, i, u, d, default bg and fg, bg and fg with a hex colour, fg:sc
        // and fs with a size factor.
        val s = TagsHandler.applyTags("<b>Bo</b> <i>It</i> <u>Un</u> <d>De</d> <bg>Bg</bg> <bg:#ff0000>Rd</bg> " +
                "<fg>Fg</fg> <fg:#00ff00>Gr</fg> <fg:sc>Ky</fg> <fs:1.5>Sz</fs>")

        assertEquals("Bo It Un De Bg Rd Fg Gr Ky Sz", s.toString())
        assertEquals(Typeface.BOLD, span(s, StyleSpan::class.java, "Bo").style)
        assertEquals(Typeface.ITALIC, span(s, StyleSpan::class.java, "It").style)
        span(s, UnderlineSpan::class.java, "Un")
        span(s, StrikethroughSpan::class.java, "De")
        assertEquals(ThemeColors.getBgColor(), span(s, BackgroundColorSpan::class.java, "Bg").backgroundColor)
        // A six-digit hex colour gets full alpha, so #ff0000 becomes 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), span(s, BackgroundColorSpan::class.java, "Rd").backgroundColor)
        assertEquals(ThemeColors.getFgColor(), span(s, ForegroundColorSpan::class.java, "Fg").foregroundColor)
        assertEquals(0xFF00FF00.toInt(), span(s, ForegroundColorSpan::class.java, "Gr").foregroundColor)
        // fg:sc takes the theme's key colour rather than a literal one.
        assertEquals(ThemeColors.getKeyColor(), span(s, ForegroundColorSpan::class.java, "Ky").foregroundColor)
        assertEquals(1.5f, span(s, RelativeSizeSpan::class.java, "Sz").sizeChange)
    }

    @Test
    fun plainColorRangeAfterAColoredOnePairsWithItsOwnClosingTag() {
        // A plain <bg> after a coloured <bg:#ff0000> still gets the default colour, showing that
        // each closing tag ends its own range and does not carry over the earlier colour.
        val s = TagsHandler.applyTags("<bg:#ff0000>Rd</bg> <bg>Bg</bg> <fg:sc>Ky</fg> <fg>Fg</fg>")
        assertEquals("Rd Bg Ky Fg", s.toString())
        assertEquals(ThemeColors.getBgColor(), span(s, BackgroundColorSpan::class.java, "Bg").backgroundColor)
        assertEquals(ThemeColors.getFgColor(), span(s, ForegroundColorSpan::class.java, "Fg").foregroundColor)
    }

    @Test
    fun isBoldBoldsTheWholeTextOnlyWhenItHasNoBoldTag() {
        // With the second argument true and no <b> tag, a single bold span covers the whole text
        // "say it". When a <b> tag is present, only that tag's bold span exists.
        val whole = TagsHandler.applyTags("say <u>it</u>", true)
        assertEquals(Typeface.BOLD, span(whole, StyleSpan::class.java, "say it").style)

        val tagged = TagsHandler.applyTags("say <b>it</b>", true)
        assertEquals(1, tagged.getSpans(0, tagged.length, StyleSpan::class.java).size)
        span(tagged, StyleSpan::class.java, "it")
    }

    @Test
    fun rightQuizWordGetsTheQuizBackground() {
        // With the third argument true, the default background colour is replaced by
        // quiz_right_word_bg.
        val s = TagsHandler.applyTags("a <bg>b</bg>", false, true)
        val quizBg = RuntimeEnvironment.getApplication().getColor(R.color.quiz_right_word_bg)
        assertEquals(quizBg, span(s, BackgroundColorSpan::class.java, "b").backgroundColor)
    }

    @Test
    fun unclosedTagIsDroppedUnstyled() {
        // Unclosed tags are removed from the text and leave no span of any kind.
        val s = TagsHandler.applyTags("x<u>y <i>z")
        assertEquals("xy z", s.toString())
        assertEquals(0, s.getSpans(0, s.length, CharacterStyle::class.java).size)
    }

    /**
     * Builds an item whose first four text fields all hold the word and whose other fields are
     * empty.
     */
    private fun item(type: Item2.Type, word: String) =
            Item2(1, type, word, word, word, word, "", "", "", "", "", "", "")

    @Test
    fun meaningFormatterNumbersSensesAndFormatsWordItems() {
        // Each line is trimmed and empty lines are dropped. Two senses are numbered "1." and "2.",
        // while a single sense stays unnumbered. A null meaning gives null.
        assertEquals("1. run\n2. sprint", MeaningFormatter.formatMeaning(" run\n\nsprint \n").toString())
        assertEquals("run", MeaningFormatter.formatMeaning("run\n").toString())
        assertNull(MeaningFormatter.formatMeaning(null))

        // formatItem returns the word for WORD items, wraps it in <b> when the flag is true, and
        // returns null for SENTENCE items.
        assertEquals("apple", MeaningFormatter.formatItem(item(Item2.Type.WORD, "apple")))
        assertEquals("<b>apple</b>", MeaningFormatter.formatItem(item(Item2.Type.WORD, "apple"), true))
        assertNull(MeaningFormatter.formatItem(item(Item2.Type.SENTENCE, "I ate.")))
    }

    @Test
    fun animatePopsTheViewAndSettlesBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also { activity.setContentView(it) }
        var peak = 0f
        // The update listener records the largest scaleX seen. After 500 ms, the view must have
        // peaked at 1.3 and settled back to 1.
        view.animate().setUpdateListener { peak = maxOf(peak, view.scaleX) }
        MeaningFormatter.animate(view)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(1.3f, peak)
        assertEquals(1f, view.scaleX)
    }
}
