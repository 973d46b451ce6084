/*
 * Runs the quiz screen's toolbar controls and picks which quiz layout is shown. It covers the
 * bookmark toggle, the simple-actionbar toggle, the difficulty cycle, the switch-mode cycle and
 * the theme icons. Button states are read from and written to QuizUtil and LegacyPrefs settings,
 * and refreshButtonStates syncs the icons with those stored values. After a difficulty or
 * switch-mode change, the fragment's item controller is asked to redraw the current item. The
 * lateinit views, fragment and quiz block are never assigned in this class, so they must be set
 * before any method that touches them runs.
 */
package lib.wordbit.quiz.navigation

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import lib.page.core.BaseApplication2
import lib.page.core.util.toast.ToastUtils as ToastUtil
import lib.wordbit.AppManager
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit._deprecate.prefs.PreferenceHelper as LegacyPrefs
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.store.EventLogger
import lib.wordbit.data.store.SavedItemIds
import lib.wordbit.data.store.category.CategoryPrefs
import lib.wordbit.dialog.BackupRemindDialog
import lib.wordbit.quiz.QuizFragment
import lib.wordbit.quiz.QuizUtil
import lib.wordbit.quiz.QuizUtil.Difficulty
import lib.wordbit.quiz.QuizUtil.QuizType
import lib.wordbit.quiz.QuizUtil.SwitchMode
import lib.wordbit.tags.MeaningFormatter

open class QuizContainer {
    /**
     * Set only through setBaseFragment, whose cast throws if the fragment is not a QuizFragment.
     */
    private lateinit var mBaseFragment: QuizFragment
    private lateinit var mQuizBlock: QuizBlock

    protected lateinit var bgQuiz: LinearLayout
    protected lateinit var buttonSimpleActionbar: ImageButton

    protected lateinit var layoutButtonDifficulty: FrameLayout
    protected lateinit var iconDifficultyEasy: ImageView
    protected lateinit var iconDifficultyNormal: ImageView
    protected lateinit var iconDifficultyHard: ImageView
    protected lateinit var buttonDifficulty: Button
    protected lateinit var layoutButtonSwitch: FrameLayout
    protected lateinit var buttonSwitch: ImageButton

    protected lateinit var buttonFavorite: ImageButton

    /* quiz */
    protected lateinit var containerQuizContent: LinearLayout

    protected lateinit var layoutQuizType4x1: ConstraintLayout
    protected lateinit var layoutQuizType4x1Switch: ConstraintLayout
    protected lateinit var layoutQuizTypeSpelling: LinearLayout
    protected lateinit var layoutQuizTypeOrderingTalk: LinearLayout
    protected lateinit var layoutQuizTypeOrderingPattern: LinearLayout

    protected lateinit var navigator: LinearLayout

    protected fun onClickFavoriteButton(v: View) {
        toggleFavorite()
    }

    /**
     * SavedItemIds.toggle's result is treated as whether the current item is now saved, and it
     * drives the icon and the toast.
     */
    protected fun toggleFavorite() {
        val currentItem: CategoryItem2? = mBaseFragment.currentItem

        val isExist = SavedItemIds.toggle(currentItem)

        applyFavoriteState(isExist)
    }

    /**
     * The icon is animated first and then selected. The backup reminder is checked only when an
     * item was just saved, never when one was removed.
     */
    protected fun applyFavoriteState(isExist: Boolean) {
        //animation
        MeaningFormatter.animate(buttonFavorite)

        //change state
        selectFavoriteIcon(isExist)

        //toast
        if (isExist) {
            ToastUtil.show(R.string.bookmark_saved, 0)
            checkGoogleBackupRemind()
        } else {
            ToastUtil.show(R.string.bookmark_delete, 0)
        }
    }

    /**
     * Flips the stored flag. If the stored value is true, setSimpleActionBarButton persists false
     * and marks the button selected, and the quiz block receives false as well.
     */
    internal fun onClickSimpleActionbar(v: View) {
        //change button state
        val state: Boolean = LegacyPrefs.getSimpleActionbarState()
        setSimpleActionBarButton(!state)

        mQuizBlock.updateSimpleActionbar(!state)
    }

    /**
     * Cycles EASY to NORMAL to HARD and back to EASY. Any other value, such as null, is written
     * back unchanged.
     */
    fun switchDifficulty() {
        var diffi = QuizUtil.getDifficulty()
        if (diffi === Difficulty.EASY) {
            diffi = Difficulty.NORMAL
        } else if (diffi === Difficulty.NORMAL) {
            diffi = Difficulty.HARD
        } else if (diffi === Difficulty.HARD) {
            diffi = Difficulty.EASY
        }

        QuizUtil.setDifficulty(diffi)
        updateDifficultyButton(diffi)

        // Redraws the current item with the new difficulty. The true argument is passed to the
        // controller's updateItem.
        mBaseFragment.mItemController.updateItem(mBaseFragment.currentItem, true)
    }

    fun playRotateButtonSwitch() {
        startRotateAnimation()
    }

    /**
     * The button is disabled while it rotates, so repeated taps cannot start overlapping
     * animations. The mode only changes once the rotation ends.
     */
    private fun startRotateAnimation() {
        val rotateAnimation = AnimationUtils.loadAnimation(BaseApplication2.getAppContext(), R.anim.rotate_180)
        rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                buttonSwitch.setEnabled(false)
            }

            override fun onAnimationEnd(animation: Animation) {
                buttonSwitch.setEnabled(true)
                // The tint is cleared first because only SWITCH mode sets one. Without this step,
                // the accent colour from SWITCH would carry over onto the RANDOM icon.
                buttonSwitch.clearColorFilter() //remove tint color of button

                //toggle
                var mode = QuizUtil.getSwitchMode()
                // Cycles NORMAL to SWITCH to RANDOM and back to NORMAL. An unmatched value is
                // stored as it is.
                if (mode === SwitchMode.NORMAL) {
                    mode = SwitchMode.SWITCH
                } else if (mode === SwitchMode.SWITCH) {
                    mode = SwitchMode.RANDOM
                } else if (mode === SwitchMode.RANDOM) {
                    mode = SwitchMode.NORMAL
                }

                QuizUtil.setSwitchMode(mode)
                updateSwitchModeButton(mode)

                // Uses refreshItem rather than updateItem, so the current item is reloaded under
                // the new switch mode.
                mBaseFragment.mItemController.refreshItem(mBaseFragment.currentItem)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        buttonSwitch.startAnimation(rotateAnimation)
    }

    fun setBaseFragment(fragment: Fragment) {
        mBaseFragment = fragment as QuizFragment
    }

    fun setQuizSub(quizSub: QuizBlock) {
        mQuizBlock = quizSub
    }

    /**
     * Syncs every button with the stored settings. The simple-actionbar value is read and written
     * back unchanged, so calling this method repeatedly has no further effect on it.
     */
    protected fun refreshButtonStates() {
        //difficulty button state
        val diffi = QuizUtil.getDifficulty()
        updateDifficultyButton(diffi)

        //switc button states
        val mode = QuizUtil.getSwitchMode()
        updateSwitchModeButton(mode)

        //simple actionbar button states
        setSimpleActionBarButton(LegacyPrefs.getSimpleActionbarState())
        applyTheme()
    }

    /**
     * Persists the state, then shows its inverse. A stored true leaves the button unselected, and
     * a stored false selects it.
     */
    fun setSimpleActionBarButton(state: Boolean) {
        //filter value
        LegacyPrefs.setSimpleActionbarState(state)

        //icon state
        val select = !state //reverse
        buttonSimpleActionbar.setSelected(select)
    }

    fun setFavoriteIcon(categoryItem: CategoryItem2) {
        // Items whose id equals the app's no-favorite id hide the bookmark button. Their selected
        // state is still set from the saved ids of the current category.
        val enable = categoryItem.id != AppManager.instance.constants.noFavoriteItemId()
        showFavoriteIcon(enable)
        val select = SavedItemIds.isSaved(CategoryPrefs.currentCategoryId(), categoryItem.id)
        selectFavoriteIcon(select)
    }

    protected fun showFavoriteIcon(enable: Boolean) {
        buttonFavorite.setVisibility(if (enable) View.VISIBLE else View.GONE)
    }

    protected fun selectFavoriteIcon(state: Boolean) {
        buttonFavorite.setSelected(state)
    }

    /**
     * The reminder fires only when the saved count is strictly between the threshold and 900. With
     * a threshold of 50, counts from 51 to 899 show the dialog, while 50 or 900 do not.
     */
    protected fun checkGoogleBackupRemind() {
        val favoriteSize: Int = SavedItemIds.count()

        //remind only while the saved count is within range
        if (favoriteSize > EventLogger.backupRemindThreshold() && favoriteSize < 900) {
            showDialogGoogleBackupRemind()
        }
    }

    protected fun showDialogGoogleBackupRemind() {
        val dialog = BackupRemindDialog()
        dialog.show()
    }

    /**
     * Every quiz layout is hidden before the one that matches is shown. An unrecognised or null
     * type therefore leaves all five layouts hidden.
     */
    fun applyUiForQuizType() {
        val type = QuizUtil.getQuizType()

        //quiz type
        layoutQuizType4x1.setVisibility(View.GONE)
        layoutQuizType4x1Switch.setVisibility(View.GONE)
        layoutQuizTypeSpelling.setVisibility(View.GONE)
        layoutQuizTypeOrderingTalk.setVisibility(View.GONE)
        layoutQuizTypeOrderingPattern.setVisibility(View.GONE)

        if (type === QuizType.x1CHOICE) {
            layoutQuizType4x1.setVisibility(View.VISIBLE)
        } else if (type === QuizType.x1CHOICE_SWITCH) {
            layoutQuizType4x1Switch.setVisibility(View.VISIBLE)
        } else if (type === QuizType.SPELLING) {
            layoutQuizTypeSpelling.setVisibility(View.VISIBLE)
        } else if (type === QuizType.ORDERING_TALK) {
            layoutQuizTypeOrderingTalk.setVisibility(View.VISIBLE)
        } else if (type === QuizType.ORDERING_PATTERN) {
            layoutQuizTypeOrderingPattern.setVisibility(View.VISIBLE)
        }
        // These two calls run after the layouts are chosen and read the quiz type again on their
        // own.
        showDifficultyButton()
        showSwitchButton()
    }

    private fun showDifficultyButton() {
        val type = QuizUtil.getQuizType()

        //difficulty
        if (type === QuizType.SPELLING || type === QuizType.ORDERING_TALK || type === QuizType.ORDERING_PATTERN) {
            layoutButtonDifficulty.setVisibility(View.VISIBLE)
        } else {
            layoutButtonDifficulty.setVisibility(View.GONE)
        }
    }

    /**
     * All three icons are cleared before one is tinted with the accent colour, so at most one
     * shows as active. A null difficulty leaves all three untinted.
     */
    private fun updateDifficultyButton(diffi: Difficulty?) {
        iconDifficultyEasy.clearColorFilter()
        iconDifficultyNormal.clearColorFilter()
        iconDifficultyHard.clearColorFilter()

        if (diffi === Difficulty.EASY) {
            iconDifficultyEasy.setColorFilter(ThemeColors.getAccentColor())
        } else if (diffi === Difficulty.NORMAL) {
            iconDifficultyNormal.setColorFilter(ThemeColors.getAccentColor())
        } else if (diffi === Difficulty.HARD) {
            iconDifficultyHard.setColorFilter(ThemeColors.getAccentColor())
        }
    }

    private fun showSwitchButton() {
        val type = QuizUtil.getQuizType()

        //switc
        if (type === QuizType.x1CHOICE || type === QuizType.x1CHOICE_SWITCH) {
            layoutButtonSwitch.setVisibility(View.VISIBLE)
        } else {
            layoutButtonSwitch.setVisibility(View.GONE)
        }
    }

    private fun updateSwitchModeButton(mode: SwitchMode?) {
        // NORMAL and SWITCH share the same icon and differ only in the accent tint. RANDOM swaps
        // in its own drawable.
        if (mode === SwitchMode.NORMAL) {
            buttonSwitch.setImageResource(R.drawable.switching_icon)
        } else if (mode === SwitchMode.SWITCH) {
            buttonSwitch.setImageResource(R.drawable.switching_icon)
            buttonSwitch.setColorFilter(ThemeColors.getAccentColor())
        } else if (mode === SwitchMode.RANDOM) {
            buttonSwitch.setImageResource(R.drawable.random_icon)
        }
    }

    /**
     * Reloads the favorite and simple-actionbar drawables and recolours the content and navigator
     * backgrounds from ThemeColors. Their selected or visible states are left as they are.
     */
    fun applyTheme() {
        //favorite button
        buttonFavorite.setImageResource(ThemeColors.getFavoriteIconRes())
        buttonSimpleActionbar.setImageResource(ThemeColors.getSimpleActionbarIconRes())

        containerQuizContent.setBackgroundResource(ThemeColors.getQuizContentBackgroundRes())
        navigator.setBackgroundColor(ThemeColors.getNavigatorColor())
    }
}
