/*
 * Remembers the LearningFragment handed to initialize; any other fragment fails the cast.
 * TalkSub_.getInstance_ returns a fresh instance and ignores the context.
 */
package lib.wordbit.learning

import android.content.Context
import androidx.fragment.app.Fragment

open class TalkSub {

    protected lateinit var mLearningFragment: LearningFragment

    open fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }
}

class TalkSub_ private constructor() : TalkSub() {
    companion object {
        fun getInstance_(context: Context): TalkSub_ = TalkSub_()
    }
}
