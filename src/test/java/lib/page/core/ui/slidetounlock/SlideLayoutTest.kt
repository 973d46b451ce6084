/*
 * Drives SlideLayout with synthetic touches on a 500 by 50 px layout and records SlideListener
 * callbacks as "start", the progress value, and "done:<flag>". Progress is the thumb's offset
 * divided by the 400 px range, so a drag from x=50 to x=250 moves the thumb 200 px and gives 0.5.
 * The tests cover a full drag and reset, a short cancelled drag with clamping and an ignored
 * touch, and the right-to-left direction.
 */
package lib.page.core.ui.slidetounlock

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import lib.wordbit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlideLayoutTest {
    private val events = mutableListOf<String>()

    /** A 500 px track with a 100 px thumb (holding a button, as the layouts do): range 400 px. */
    private fun slider(rtl: Boolean = false): SlideLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val slider = SlideLayout(activity, null)
        // SlideLayout finds its thumb by the slider_thumb id.
        val thumb = FrameLayout(activity).apply { id = R.id.slider_thumb; addView(ImageButton(activity)) }
        slider.addView(thumb, FrameLayout.LayoutParams(100, 50))
        if (rtl) {
            // A right-to-left layout direction only takes effect when the application declares RTL
            // support, so the flag is set first.
            activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
            slider.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        // Measuring and laying out give the track its 500 px width, from which the 400 px range
        // follows.
        slider.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        slider.layout(0, 0, 500, 50)
        slider.addSlideListener(object : SlideListener {
            override fun onSlideStart(slider: SlideLayout) { events.add("start") }
            override fun onSlideChanged(slider: SlideLayout, progress: Float) { events.add("$progress") }
            override fun onSlideDone(slider: SlideLayout, done: Boolean) { events.add("done:$done") }
        })
        return slider
    }

    /**
     * y=25 is the middle of the 50 px track, so only x decides whether the touch lands on the
     * thumb.
     */
    private fun SlideLayout.touch(action: Int, x: Float) =
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 25f, 0))

    @Test
    fun dragToTheEndFinishesAndResetPutsTheThumbBack() {
        val slider = slider()
        slider.touch(MotionEvent.ACTION_DOWN, 50f)
        slider.touch(MotionEvent.ACTION_MOVE, 250f)
        // x=900 is past the end, so progress is held at 1.0 and the thumb stops at 400 px.
        slider.touch(MotionEvent.ACTION_MOVE, 900f)
        slider.touch(MotionEvent.ACTION_UP, 900f)
        assertEquals(listOf("start", "0.5", "1.0", "done:true"), events)
        val thumb = slider.findViewById<View>(R.id.slider_thumb)
        assertEquals(400f, thumb.translationX)
        slider.reset()
        assertEquals(0f, thumb.translationX)
    }

    @Test
    fun shortDragIsNotDoneAndTouchesBesideTheThumbAreIgnored() {
        val slider = slider()
        // x=300 is outside the thumb's 0..100 px, so this touch is ignored and sends no "start".
        slider.touch(MotionEvent.ACTION_DOWN, 300f)
        slider.touch(MotionEvent.ACTION_DOWN, 50f)
        // Moving left of the start point is held at 0.0, and the later move to 150 is 100 px,
        // which gives 0.25.
        slider.touch(MotionEvent.ACTION_MOVE, -100f)
        slider.touch(MotionEvent.ACTION_MOVE, 150f)
        // A cancel before the end reports done:false.
        slider.touch(MotionEvent.ACTION_CANCEL, 150f)
        assertEquals(listOf("start", "0.0", "0.25", "done:false"), events)
    }

    @Test
    fun rightToLeftSlidesTowardsTheLeft() {
        val slider = slider(rtl = true)
        // In RTL the thumb starts at the right end, 400..500 px, so moving 200 px left from 450
        // gives 0.5.
        slider.touch(MotionEvent.ACTION_DOWN, 450f)
        slider.touch(MotionEvent.ACTION_MOVE, 250f)
        assertEquals(listOf("start", "0.5"), events)
    }
}
