/*
 * Stores the LearningFragment given to initialize, and the cast throws for any other fragment.
 * LearnLevelButtons_.getInstance_ builds a fresh object each time and does not use its context.
 */
package lib.wordbit.learning

import android.content.Context
import androidx.fragment.app.Fragment

open class LearnLevelButtons {

    protected lateinit var mLearningFragment: LearningFragment

    open fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }
}

class LearnLevelButtons_ private constructor() : LearnLevelButtons() {
    companion object {
        fun getInstance_(context: Context): LearnLevelButtons_ = LearnLevelButtons_()
    }
}
