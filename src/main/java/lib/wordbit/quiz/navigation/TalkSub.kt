/*
 * Hands quiz updates from the quiz screen to an ordering sub-view. setBaseFragment casts to
 * QuizFragment and throws ClassCastException for any other fragment. initView needs quizBlock and
 * orderingSub assigned first, because it initializes orderingSub with the block's fragment. update
 * resolves a quiz type and forwards the item only for ORDERING_TALK. doRandomType returns that
 * type, so with either bColor value the item reaches orderingSub.
 */
package lib.wordbit.quiz.navigation

import androidx.fragment.app.Fragment
import lib.wordbit.data.CategoryItem2
import lib.wordbit.quiz.QuizFragment
import lib.wordbit.quiz.QuizUtil
import lib.wordbit.quiz.navigation.ordering.OrderingTalkSub

open class TalkSub {
    private var baseFragment: QuizFragment? = null
    private lateinit var quizBlock: QuizBlock
    open lateinit var orderingSub: OrderingTalkSub

    open fun setBaseFragment(baseFragment: Fragment) {
        this.baseFragment = baseFragment as QuizFragment
    }

    open fun setQuizBlock(quizSub: QuizBlock) {
        this.quizBlock = quizSub
    }

    protected open fun initView() {
        orderingSub.initialize(quizBlock.getFragment())

        applyTheme()
    }

    /**
     * 아이템을 넘겨 퀴즈를 갱신한다.
     */
    open fun update(categoryItem: CategoryItem2, bColor: Boolean) {
        var curType: QuizUtil.QuizType?

        curType = doRandomType()

        if (bColor) {
            curType = QuizUtil.QuizType.ORDERING_TALK
        }

        if (curType == QuizUtil.QuizType.ORDERING_TALK) {
            orderingSub.update(categoryItem)
        }
    }

    /**
     * 퀴즈 타입을 결정한다.
     */
    private fun doRandomType(): QuizUtil.QuizType? {
        return QuizUtil.QuizType.ORDERING_TALK

    }

    open fun applyTheme() {
        orderingSub.applyTheme()
    }

}
