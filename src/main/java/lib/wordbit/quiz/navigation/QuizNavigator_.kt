/*
 * Binds the quiz navigator and its today-count bubble from the root, then runs initView once the
 * views are found.
 */
package lib.wordbit.quiz.navigation

import android.content.Context
import android.view.View
import lib.wordbit.R

class QuizNavigator_ private constructor() : QuizNavigator() {

    /**
     * initialize comes first: the submit and slide handlers use the fragment.
     */
    fun bindViews(root: View) {
        navigator = root.findViewById(R.id.navigator)
        bubbleTodayCount = root.findViewById(R.id.bubble_today_count)
        textBubbleTodayCount = root.findViewById(R.id.text_bubble_today_count)
        initView()
    }

    companion object {
        /**
         * A new instance on each call.
         */
        fun getInstance_(context: Context): QuizNavigator_ = QuizNavigator_()
    }
}
