/*
 * Adapts the base learning navigator to the cover fragment. It wires the prev and next buttons and
 * a slide-to-unlock control found inside the cover_navigator layout, and applies cover drawables
 * and colors. initialize must run before any prev or next move, because moves read the fragment's
 * mCoverContainer bottom sheet. A move goes through the base navigator only while the sheet is
 * collapsed; otherwise it is handed to the container. Either way the sheet is then collapsed and
 * the cover theme applied again.
 */
package lib.wordbit.learning.cover

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import lib.page.core.ui.slidetounlock.SlideLayout
import lib.page.core.ui.slidetounlock.SlideListener
import lib.page.core.font.FontHelper
import lib.wordbit.AppManager
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit.data.store.AppSettings
import lib.wordbit.learning.LearningNavigator

/**
 * @see LearningNavigator
 */
open class CoverNavigator : LearningNavigator() {

    /**
     * Nothing in this class assigns this lateinit view, so it must be set before initView runs or
     * the first findViewById throws UninitializedPropertyAccessException.
     */
    protected open lateinit var cover_navigator     :LinearLayout
    protected open lateinit var mCoverFragment      :CoverLearningFragment

    override fun initialize(fragment: Fragment) {
        super.initialize(fragment);
        // The cast throws ClassCastException if any Fragment other than a CoverLearningFragment is
        // passed in.
        this.mCoverFragment = fragment as CoverLearningFragment;
    }

    override fun initView() {
        containerSlider = cover_navigator.findViewById<FrameLayout>(R.id.container_slider)
        layoutSlider = cover_navigator.findViewById<SlideLayout>(R.id.layout_slider)
        sliderThumb = cover_navigator.findViewById<FrameLayout>(R.id.slider_thumb)
        textSliderThumb = cover_navigator.findViewById<TextView>(R.id.text_slider_thumb)
        bgSliderThumb = cover_navigator.findViewById<ImageButton>(R.id.bg_slider_thumb)
        buttonPrev = cover_navigator.findViewById<ImageButton>(R.id.button_prev)
        buttonNext = cover_navigator.findViewById<ImageButton>(R.id.button_next)

        // applyTheme styles the views found above, so the lookups must come first.
        applyTheme()
        setListener()
    }

    protected override fun setListener() {
        buttonPrev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { movePrev() }
        })

        buttonNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { moveNext() }
        })

        layoutSlider.addSlideListener(object : SlideListener {
            override fun onSlideStart(slider: SlideLayout) {
                bgSliderThumb.setPressed(true)
                slidingLayout.visibility = View.VISIBLE
            }
            override fun onSlideChanged(slider: SlideLayout, f: Float) {
                // sliding past 70% counts as unlocked
                isUnlocked = f > 0.7
                // The thumb is updated on every change, so it follows the threshold both ways: at
                // f = 0.75 it shows unlocked, and dragging back to 0.6 shows it locked again.
                updateThumb(isUnlocked)
            }
            override fun onSlideDone(slider: SlideLayout, success: Boolean) {
                bgSliderThumb.setPressed(false)

                // isUnlocked keeps the value from the last onSlideChanged, so releasing after
                // dragging back below 0.7 resets the slider instead of unlocking.
                if (isUnlocked) {
                    onUnlocked()

                    // After unlocking, the activity that AppManager reports as current is
                    // finished; the safe call skips this when there is none.
                    val activity = AppManager.getCurrentActivity();
                    activity?.finish();
                } else {
                    layoutSlider.reset();
                }

                slidingLayout.visibility = View.GONE
            }
        })

        // Layout direction is set from AppSettings each time listeners are set, which mirrors the
        // prev and next buttons for right-to-left languages.
        if (AppSettings.isRightToLeft()) {
            cover_navigator.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
        } else {
            cover_navigator.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
        }
    }

    override fun movePrev() {
        // With the sheet collapsed the base navigator moves directly; otherwise the container gets
        // a PRE move through setMove.
        if(mCoverFragment.mCoverContainer.getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED)
            super.movePrev()
        else
            mCoverFragment.mCoverContainer.setMove(CoverContainer.Move.PRE)

        // The sheet is collapsed in both branches.
        mCoverFragment.mCoverContainer.setBottomSheetToCollapsed()

        applyCoverTheme();
    }

    override fun moveNext() {
        if(mCoverFragment.mCoverContainer.getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED)
            super.moveNext()
        else
            mCoverFragment.mCoverContainer.setMove(CoverContainer.Move.NEXT)

        mCoverFragment.mCoverContainer.setBottomSheetToCollapsed()

        applyCoverTheme();
    }

    /**
     * This only delegates to the overridden applyTheme, so subclasses can change the cover styling
     * separately from applyStudyTheme.
     */
    open fun applyCoverTheme() {
        applyTheme();
    }

    // uses the base navigator's theme instead of the cover one
    open fun applyStudyTheme() {
        super.applyTheme();
    }

    /**
     * Overrides the base theme with the cover slider background, a white thumb, a bold asset font
     * and dark arrow icons, and takes text colors from ThemeColors.
     */
    override fun applyTheme() {
        containerSlider.setBackgroundResource(R.drawable.main_slide_bg_cover)
        bgSliderThumb.setBackgroundResource(R.drawable.main_slide_thumb_white);

        textSliderThumb.setTextColor(ThemeColors.getTextColor())
        FontHelper.setAssetFont(textSliderThumb, "font/Quicksand-Bold.ttf")

        buttonPrev.setImageResource(R.drawable.button_prev_dark)
        buttonNext.setImageResource(R.drawable.button_next_dark)

        textLabel.setTextColor(ThemeColors.getTextColor());
    }
}
