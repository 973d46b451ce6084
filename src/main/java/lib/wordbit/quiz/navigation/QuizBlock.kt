/*
 * Holds one quiz on the current item. update fetches the other items and passes the item on to the
 * talk sub, and the two answer getters read that sub's ordering quiz.
 */
package lib.wordbit.quiz.navigation

import androidx.fragment.app.Fragment
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.DbInitializer
import lib.wordbit.quiz.QuizFragment

/**
 * The quiz of the current item: its sub (the ordering talk quiz), the user's answer, the correct
 * answer and three other items of the category shown with the result.
 */
open class QuizBlock {

    private lateinit var mFragment: QuizFragment
    lateinit var mTalkSub: TalkSub
    private var mOtherItems: List<CategoryItem2> = emptyList()

    fun initialize(fragment: Fragment) {
        // The cast throws unless the fragment is a QuizFragment.
        mFragment = fragment as QuizFragment
    }

    fun setTalkSub(talkSub: TalkSub) {
        mTalkSub = talkSub
    }

    fun update(item: CategoryItem2, bColor: Boolean) {
        // Asks for 3 items. getRetryQuizList returns this list as is, and it stays empty until the
        // first update.
        mOtherItems = DbInitializer.getOtherItems(item, 3)
        mTalkSub.update(item, bColor)
    }

    fun getInputAnswer(): String = mTalkSub.orderingSub.getInputAnswer()

    fun getQuizAnswer(): String = mTalkSub.orderingSub.getQuizAnswer()

    fun getRetryQuizList(): List<CategoryItem2> = mOtherItems

    fun getFragment(): Fragment = mFragment

    /**
     * The compact header hides the quiz title.
     */
    fun updateSimpleActionbar(isSimple: Boolean) {
        mTalkSub.orderingSub.showTitle(!isSimple)
    }
}
