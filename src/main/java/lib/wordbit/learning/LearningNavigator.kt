/*
 * Wires the study navigator. The prev and next buttons forward to the fragment's ItemController,
 * and a slide released past 70% of its travel moves on to the next item and finishes the current
 * activity. bindViews finds three views from the root, then initView finds the rest inside
 * navigator_layout, so those ids must sit within it. isUnlocked carries the slide state from
 * onSlideChanged to onSlideDone.
 */
package lib.wordbit.learning

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import lib.page.core.ui.slidetounlock.SlideLayout
import lib.page.core.ui.slidetounlock.SlideListener
import lib.wordbit.AppManager
import lib.wordbit.R
import lib.wordbit.ThemeColors

/**
 * The study navigator: previous/next buttons and the slide-to-unlock slider.
 */
open class LearningNavigator {

    protected lateinit var mLearningFragment: LearningFragment

    protected lateinit var navigator: LinearLayout
    lateinit var containerSlider: FrameLayout
    lateinit var layoutSlider: SlideLayout
    lateinit var sliderThumb: FrameLayout
    lateinit var textSliderThumb: TextView
    lateinit var bgSliderThumb: ImageButton
    lateinit var buttonPrev: ImageButton
    lateinit var buttonNext: ImageButton
    lateinit var slidingLayout: View
    lateinit var textLabel: TextView

    /**
     * Written on every slide change and read when the slide ends.
     */
    var isUnlocked: Boolean = false

    open fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }

    open fun bindViews(root: View) {
        navigator = root.findViewById(R.id.navigator_layout)
        slidingLayout = root.findViewById(R.id.sliding_layout)
        textLabel = root.findViewById(R.id.text_label)

        initView()
    }

    open fun initView() {
        containerSlider = navigator.findViewById(R.id.container_slider)
        layoutSlider = navigator.findViewById(R.id.layout_slider)
        sliderThumb = navigator.findViewById(R.id.slider_thumb)
        textSliderThumb = navigator.findViewById(R.id.text_slider_thumb)
        bgSliderThumb = navigator.findViewById(R.id.bg_slider_thumb)
        buttonPrev = navigator.findViewById(R.id.button_prev)
        buttonNext = navigator.findViewById(R.id.button_next)

        // applyTheme runs after all lookups because it colours the views found here and the
        // textLabel found in bindViews.
        applyTheme()
        setListener()
    }

    protected open fun setListener() {
        buttonPrev.setOnClickListener { movePrev() }
        buttonNext.setOnClickListener { moveNext() }

        layoutSlider.addSlideListener(object : SlideListener {
            override fun onSlideStart(slider: SlideLayout) {
                bgSliderThumb.isPressed = true
                // The sliding overlay shows while a slide is in progress; onSlideDone hides it in
                // both outcomes.
                slidingLayout.visibility = View.VISIBLE
            }

            override fun onSlideChanged(slider: SlideLayout, f: Float) {
                // Strictly above 0.7: a fraction of 0.7 stays locked, 0.75 unlocks, and sliding
                // back under 0.7 locks again.
                isUnlocked = f > 0.7
                updateThumb(isUnlocked)
            }

            override fun onSlideDone(slider: SlideLayout, success: Boolean) {
                bgSliderThumb.isPressed = false
                // The choice rests on isUnlocked from the last change, not on the success
                // argument.
                if (isUnlocked) {
                    // The position is stored before the activity finishes, so the next visit opens
                    // on the next item.
                    onUnlocked()
                    // When AppManager has no current activity, nothing is finished.
                    AppManager.getCurrentActivity()?.finish()
                } else {
                    // A slide released short of the threshold sends the thumb back to its start.
                    layoutSlider.reset()
                }
                slidingLayout.visibility = View.GONE
            }
        })
    }

    open fun movePrev() {
        mLearningFragment.mItemController.movePrev()
    }

    open fun moveNext() {
        mLearningFragment.mItemController.moveNext()
    }

    protected open fun updateThumb(unlocked: Boolean) {
        // The selected state alone marks the thumb background as past the threshold.
        bgSliderThumb.isSelected = unlocked
    }

    /**
     * The word is studied: the stored position goes on to the next item for the next visit.
     */
    protected open fun onUnlocked() {
        mLearningFragment.mItemController.moveNext()
    }

    open fun applyTheme() {
        containerSlider.setBackgroundColor(ThemeColors.subTextColor())
        bgSliderThumb.setBackgroundColor(ThemeColors.getAccentColor())
        textSliderThumb.setTextColor(ThemeColors.getTextColor())
        buttonPrev.setColorFilter(ThemeColors.getTextColor())
        buttonNext.setColorFilter(ThemeColors.getTextColor())
        textLabel.setTextColor(ThemeColors.getTextColor())
    }
}

class LearningNavigator_ private constructor() : LearningNavigator() {
    companion object {
        fun getInstance_(context: Context): LearningNavigator_ = LearningNavigator_()
    }
}
