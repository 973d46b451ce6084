/*
 * Drives the main screen's learning fragment in study and cover modes through launchMain, from
 * category 1 item 1 ("apple") in left-to-right layout. drag() imitates a finger on the unlock
 * slider and idle() advances the main looper clock. Together they let tests check held states and
 * the settled state after animations. Study tests check word moves and the unlock slider. Cover
 * tests check the bottom sheet's size, its state, the deferred move while it is expanded, and
 * which navigator theme is used.
 */
package lib.wordbit.learning

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.Duration
import lib.page.core.Prefs
import lib.page.core.ui.slidetounlock.SlideLayout
import lib.wordbit.R
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.store.EventLogger
import lib.wordbit.launchMain
import lib.wordbit.learning.cover.CoverLearningFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Drags the slider's thumb to the given fraction of its track; beforeUp runs while it is held. */
fun drag(slider: SlideLayout, fraction: Float, beforeUp: () -> Unit = {}) {
    // The x values are relative to the slider. They assume the thumb starts at the slider's left
    // edge, so its centre is the starting point.
    val thumb = slider.findViewById<View>(R.id.slider_thumb)
    val y = thumb.height / 2f
    val x = thumb.width / 2f
    // The thumb can travel the slider's width minus its own. With a 300 px slider and a 60 px
    // thumb, x = 30 and fraction 0.5 gives 30 + 240 * 0.5 = 150.
    val to = x + (slider.width - thumb.width) * fraction
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0))
    // beforeUp runs after the move and before the release, so callers can check the held state.
    beforeUp()
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0))
}

/**
 * Moves the looper clock forward by ms and runs every task due by then. With 0 it runs only tasks
 * already due.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

@RunWith(RobolectricTestRunner::class)
class LearningScreenTest {

    @Before
    fun startAtFirstWord() {
        // Category 1 item 1 is "apple", the word every test expects first. right_to_left is reset
        // because one test turns it on.
        EventLogger.setPosition("", 1, 1)
        Prefs.set("right_to_left", false)
    }

    private fun word(f: LearningFragment) = f.view!!.findViewById<TextView>(R.id.text_main).text.toString()

    // The cast is unchecked. A wrong type fails where the caller uses the result.
    private fun <T> fragment(mode: String): T {
        @Suppress("UNCHECKED_CAST")
        return launchMain(mode).get().supportFragmentManager.findFragmentById(R.id.fragment_container) as T
    }

    @Test
    fun studyScreenShowsCurrentWordAndMovesBothWays() {
        val f = fragment<LearningFragment>("study")
        assertEquals("apple", word(f))
        assertEquals(View.GONE, f.view!!.findViewById<View>(R.id.layout_cover).visibility)

        f.mNavigator.buttonNext.performClick()
        assertEquals("borrow", word(f))
        // The fragment's current item matches DbInitializer's, so moving on screen also updates
        // the stored position.
        assertEquals(DbInitializer.getCurrentItem()!!.getId(), f.mItemController.currentItem.getId())
        f.mNavigator.buttonPrev.performClick()
        // The second press is at the first word of the category. The screen stays on "apple"
        // without the test failing.
        f.mNavigator.buttonPrev.performClick()
        assertEquals("apple", word(f))
    }

    @Test
    fun slidePastSeventyPercentUnlocksElseSnapsBack() {
        val f = fragment<LearningFragment>("study")
        val slider = f.mNavigator.layoutSlider
        // Released at half the track, the thumb returns to 0 and the activity keeps running. While
        // held, the sliding layout is visible.
        drag(slider, 0.5f) { assertEquals(View.VISIBLE, f.mNavigator.slidingLayout.visibility) }
        assertEquals(0f, f.mNavigator.sliderThumb.translationX)
        assertFalse(f.activity!!.isFinishing)

        drag(slider, 0.9f) { assertTrue(f.mNavigator.bgSliderThumb.isSelected) }
        assertTrue(f.activity!!.isFinishing)
        // Unlocking stores item 2, one past apple's item 1, before the activity finishes.
        assertEquals(2, EventLogger.getLastItemId())
        assertEquals(View.GONE, f.mNavigator.slidingLayout.visibility)
    }

    @Test
    fun coverOpensCollapsedOverContentWithCoverNavigator() {
        val f = fragment<CoverLearningFragment>("cover")
        val root = f.view!!
        val cover = f.mCoverContainer.layout_cover
        val sheet = BottomSheetBehavior.from(cover)
        // The cover's height, and its peek height, is whatever the coordinator has left below the
        // main content. It must be positive for the cover to show.
        val expected = f.mCoverContainer.coordinatorLayout.height - f.mainContentHeight
        assertEquals(LearningFragment.Mode.COVER, f.mMode)
        assertTrue(expected > 0)
        assertEquals(expected, cover.layoutParams.height)
        assertEquals(expected, sheet.peekHeight)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.cover_navigator).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.navigator_layout).visibility)
        assertEquals(View.LAYOUT_DIRECTION_LTR, root.findViewById<View>(R.id.cover_navigator).layoutDirection)
    }

    @Test
    fun coverMovesAtOnceWhenCollapsedElseAfterCollapse() {
        val f = fragment<CoverLearningFragment>("cover")
        val nav = f.mCoverNavigator
        nav.applyStudyTheme()
        nav.buttonNext.performClick()
        assertEquals("borrow", word(f))
        // A move made while the cover is collapsed happens at once and reapplies the cover theme.
        // The background is then no longer the plain colour that applyStudyTheme set.
        assertFalse(nav.containerSlider.background is ColorDrawable) // the cover theme is reapplied

        val sheet = BottomSheetBehavior.from(f.mCoverContainer.layout_cover)
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        // While the sheet is expanded, prev does not change the word yet. The move is held until
        // the sheet has collapsed, which idle(1000) lets happen.
        nav.buttonPrev.performClick()
        assertEquals("borrow", word(f))
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        assertEquals("apple", word(f))

        // The kept move is cleared: collapsing again moves nothing.
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        idle(1000)
        // Collapsing again after the held move ran must not repeat it. The word stays "apple".
        f.mCoverContainer.setBottomSheetToCollapsed()
        idle(1000)
        assertEquals("apple", word(f))
    }

    @Test
    fun hiddenSheetPicksNavigatorThemeByPositionAndActionbarCollapsesAgain() {
        val f = fragment<CoverLearningFragment>("cover")
        val container = f.mCoverContainer
        val sheet = BottomSheetBehavior.from(container.layout_cover)
        val mean = f.view!!.findViewById<TextView>(R.id.text_mean)
        sheet.state = BottomSheetBehavior.STATE_HIDDEN
        idle(1000)
        // When the sheet is hidden, the navigator takes a plain colour background and the standard
        // navigator layout becomes visible with the meaning shown.
        assertTrue(f.mCoverNavigator.containerSlider.background is ColorDrawable)
        assertEquals(View.VISIBLE, container.navigatorLayout.visibility)
        assertTrue(mean.isShown && mean.text.isNotEmpty())

        f.view!!.findViewById<View>(R.id.button_simple_actionbar).performClick()
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        // After the action-bar button, the sheet collapses again. Its top is at or above the
        // meaning view's top, measured in the parent's coordinates.
        assertTrue(container.layout_cover.top <= mean.top + (mean.parent as View).top)

        // Moving the content far down and hiding the sheet again gives the cover theme and hides
        // the navigator layout. The choice depends on where the content sits.
        container.contentLayout.top = 100000
        sheet.state = BottomSheetBehavior.STATE_HIDDEN
        idle(1000)
        assertFalse(f.mCoverNavigator.containerSlider.background is ColorDrawable)
        assertEquals(View.GONE, container.navigatorLayout.visibility)
    }

    @Test
    fun coverNavigatorFollowsRightToLeftSetting() {
        // The pref is set before launch, so the cover navigator is laid out right to left from the
        // start.
        Prefs.set("right_to_left", true)
        val f = fragment<CoverLearningFragment>("cover")
        assertEquals(View.LAYOUT_DIRECTION_RTL, f.view!!.findViewById<View>(R.id.cover_navigator).layoutDirection)
    }
}
