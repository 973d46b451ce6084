/*
 * Drives the bottom bar of a quiz screen: a slide-to-finish slider and a submit button. initialize
 * stores the fragment, and initView looks up the child views under navigator, applies theme colors
 * and wires the listeners, so navigator must be assigned before initView and mFragment before any
 * listener fires. Sliding past 0.7 marks the quiz finished and closes the hosting activity, while
 * an earlier release resets the slider. Submitting compares the typed answer with the expected
 * one, records a mismatch as a wrong item, then hands a ResultData to the fragment's result block.
 */
package lib.wordbit.quiz.navigation

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.NoSuchElementException
import lib.page.core.util.Logger
import lib.page.core.ui.slidetounlock.SlideLayout
import lib.page.core.ui.slidetounlock.SlideListener
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit.data.DbInitializer
import lib.wordbit.data.store.SavedItemIds
import lib.wordbit.data.store.AppSettings as Settings
import lib.wordbit.data.store.EventLogger
import lib.wordbit.data.store.mode.StudyMode
import lib.wordbit.quiz.QuizFragment
import lib.wordbit.quiz.QuizUtil
import lib.wordbit.quiz.result3.ResultData

/**
 * 퀴즈 하단의 슬라이더와 제출 버튼을 다루는 보기.
 */
open class QuizNavigator {
    protected open lateinit var navigator: LinearLayout
    protected open lateinit var layoutSlider: SlideLayout
    protected open lateinit var sliderThumb: FrameLayout
    protected open lateinit var imgSliderThumb: ImageView
    protected open lateinit var bgSliderThumb: ImageButton
    protected open lateinit var buttonSubmit: LinearLayout
    protected open lateinit var textButtonSubmit: TextView

    protected open lateinit var bubbleTodayCount: LinearLayout
    protected open lateinit var textBubbleTodayCount: TextView

    /**
     * Both flags are written together in onSlideChanged, and onSlideDone decides from bPreFinish.
     */
    protected open var bFinish = false
    protected open var bPreFinish = false


    protected open lateinit var mFragment: QuizFragment

    open fun initialize(fragment: QuizFragment) {
        mFragment = fragment
    }

    protected open fun initView() {
        layoutSlider = navigator.findViewById(R.id.layout_slider)
        sliderThumb = navigator.findViewById(R.id.slider_thumb)
        imgSliderThumb = navigator.findViewById(R.id.img_slider_thumb)
        bgSliderThumb = navigator.findViewById(R.id.bg_slider_thumb)

        buttonSubmit = navigator.findViewById(R.id.button_submit)
        textButtonSubmit = navigator.findViewById(R.id.text_button_submit)

        applyTheme()
        setListener()
    }

    protected open fun setListener() {
        buttonSubmit.setOnClickListener { clickButtonSubmit() }

        layoutSlider.addSlideListener(object : SlideListener {
            override fun onSlideStart(slider: SlideLayout) {
                bgSliderThumb.isPressed = true
                bubbleTodayCount.visibility = View.VISIBLE
            }

            override fun onSlideChanged(slider: SlideLayout, f: Float) {
                // The check is strict: 0.75 sets both flags, while exactly 0.7 clears them, so
                // every move updates the outcome.
                bPreFinish = f > 0.7
                bFinish = bPreFinish
            }

            override fun onSlideDone(slider: SlideLayout, finished: Boolean) {
                bgSliderThumb.isPressed = false
                // The choice rests on the last value reported by onSlideChanged, not on the
                // finished argument, so a release past 0.7 always closes the screen.
                if (bPreFinish) {
                    ThemeColors.markQuizFinished()
                    val activity = mFragment.activity
                    activity?.finish()
                } else {
                    layoutSlider.reset()
                }
                bubbleTodayCount.visibility = View.GONE
            }
        })
    }

    /**
     * 학습 이벤트 설정이 활성화된 경우 다음 문제 위치를 저장한 뒤 화면을 닫는다.
     */
    open fun saveNextItem2() {
        // With the setting off, no position is stored but the screen still closes below.
        if (Settings.isSkipToNextEnabled()) {
            val itemId = mFragment.currentItem
            EventLogger.getLastItemId()
            // In category mode the next item comes from the database, and otherwise the next index
            // in the saved id list is stored.
            if (EventLogger.getStudyMode() == StudyMode.CATEGORY.value) {
                try {
                    val itemInfo = DbInitializer.getNextItem()
                    EventLogger.setPosition("", itemInfo!!.getCategoryId(), itemInfo.getItemId())
                } catch (e: NoSuchElementException) {
                    Logger.log("saveNextItem() fail cause last item")
                }

            } else {
                // With 5 saved ids and index 4, nextIndex is 5, which is not below 5, so the position
                // stays on the last item.
                val nextIndex = EventLogger.getCurrentIndex() + 1
                if (nextIndex < SavedItemIds.getItems().size) {
                    EventLogger.setPosition("", nextIndex)
                }
            }
        }

        // Reached on every path, so the quiz is marked finished before the activity is asked to
        // finish; a fragment with no activity skips the finish call.
        ThemeColors.markQuizFinished()
        val activity = mFragment.activity
        activity?.finish()
    }

    /**
     * Only a mismatch is recorded; a correct answer leaves the saved wrong items unchanged.
     */
    private fun saveWrongAnswer(inputAnswer: String, quizAnswer: String) {
        val currentItem = mFragment.currentItem
        val isCorrect = checkCorrectAnswer(inputAnswer, quizAnswer)

        // 틀린 항목에 추가
        if (!isCorrect) {
            SavedItemIds.addWrongItem(currentItem)
        }
    }

    private fun checkCorrectAnswer(inputAnswer: String, quizAnswer: String): Boolean {
        // The match is exact and case-sensitive, so "Apple" against "apple" or a trailing space
        // counts as wrong.
        return TextUtils.equals(inputAnswer, quizAnswer)
    }

    open fun clickButtonSubmit() {
        val quizType = QuizUtil.getQuizType()
        val inputAnswer = mFragment.mQuizBlock.getInputAnswer()
        val quizAnswer = mFragment.mQuizBlock.getQuizAnswer()
        val retryQuizList = mFragment.mQuizBlock.getRetryQuizList()

        // The wrong item is saved before the result is shown, so the result view sees the updated
        // list.
        saveWrongAnswer(inputAnswer, quizAnswer)

        // Packs the quiz type, current item, both answers and the retry list into one object for
        // the result block.
        val resultData = ResultData(quizType, mFragment.currentItem, inputAnswer, quizAnswer, retryQuizList)
        mFragment.mResultBlock3.showResult(resultData)
    }

    open fun hideTodayCountBubble(bShow: Boolean) {
        bubbleTodayCount.visibility = View.GONE
    }

    open fun setStudyTodayCount() {
        // Pushes the today count from EventLogger into the bubble shown while the thumb is
        // dragged.
        setTextTodayCount(EventLogger.getTodayCount())
    }

    protected open fun setTextTodayCount(count: String) {
        textBubbleTodayCount.text = count
    }


    open fun applyTheme() {
        // Clearing the thumb's color filter first keeps a tint from an earlier theme from staying
        // on the thumb.
        imgSliderThumb.clearColorFilter()
        // Dark and light themes each swap both the track and thumb backgrounds, so the two always
        // match.
        if (ThemeColors.isDarkTheme()) {
            /*
             * 슬라이더 배경 변경
             */
            layoutSlider.setBackgroundResource(R.drawable.quiz_slide_bg_dark)
            bgSliderThumb.setBackgroundResource(R.drawable.quiz_slide_thumb_dark)
        } else {
            /*
             * 슬라이더 배경 변경
             */
            layoutSlider.setBackgroundResource(R.drawable.quiz_slide_bg_light)
            bgSliderThumb.setBackgroundResource(R.drawable.quiz_slide_thumb_light)
        }

        // The submit button and its label take the shared button theme.
        ThemeColors.applyButtonTheme(buttonSubmit, textButtonSubmit, null)

        textBubbleTodayCount.setTextColor(ThemeColors.getBubbleTextColor())
    }

}
