/*
 * Creates a fresh ordering sub before initView runs. getInstance_ returns a new instance on each
 * call and ignores the context.
 */
package lib.wordbit.quiz.navigation

import android.content.Context
import lib.wordbit.quiz.navigation.ordering.OrderingTalkSub

class TalkSub_ private constructor() : TalkSub() {

    /**
     * setBaseFragment and setQuizBlock come first: initView reads the quiz block's fragment view.
     */
    fun bindViews() {
        orderingSub = OrderingTalkSub()
        initView()
    }

    companion object {
        fun getInstance_(context: Context): TalkSub_ = TalkSub_()
    }
}
