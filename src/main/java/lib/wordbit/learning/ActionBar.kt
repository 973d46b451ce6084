/*
 * Only stores the LearningFragment passed to initialize, and the cast throws ClassCastException
 * for any other fragment. getInstance_ ignores its context and returns a new instance each call.
 */
package lib.wordbit.learning

import android.content.Context
import androidx.fragment.app.Fragment

open class ActionBar {

    protected lateinit var mLearningFragment: LearningFragment

    open fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }
}

class ActionBar_ private constructor() : ActionBar() {
    companion object {
        fun getInstance_(context: Context): ActionBar_ = ActionBar_()
    }
}
