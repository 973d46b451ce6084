/*
 * Stores the LearningFragment from initialize, whose cast rejects other fragments with
 * ClassCastException. WordImageSub_.getInstance_ creates a new object each call without using its
 * context.
 */
package lib.wordbit.learning

import android.content.Context
import androidx.fragment.app.Fragment

open class WordImageSub {

    protected lateinit var mLearningFragment: LearningFragment

    open fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }
}

class WordImageSub_ private constructor() : WordImageSub() {
    companion object {
        fun getInstance_(context: Context): WordImageSub_ = WordImageSub_()
    }
}
