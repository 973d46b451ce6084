/*
 * Keeps the LearningFragment passed to initialize, and the cast throws ClassCastException for
 * other fragments. PatternSub_.getInstance_ makes a new object per call and leaves its context
 * unused.
 */
package lib.wordbit.learning

import android.content.Context
import androidx.fragment.app.Fragment

open class PatternSub {

    protected lateinit var mLearningFragment: LearningFragment

    open fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }
}

class PatternSub_ private constructor() : PatternSub() {
    companion object {
        fun getInstance_(context: Context): PatternSub_ = PatternSub_()
    }
}
