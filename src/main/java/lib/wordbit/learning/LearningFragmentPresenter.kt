/*
 * Keeps the View passed to initialize, null before that. View declares no methods, so
 * LearningFragment implements it with nothing extra.
 */
package lib.wordbit.learning

import android.content.Context

open class LearningFragmentPresenter {

    private var mView: View? = null

    fun initialize(view: View) {
        mView = view
    }

    interface View
}

class LearningFragmentPresenter_ private constructor() : LearningFragmentPresenter() {
    companion object {
        fun getInstance_(context: Context): LearningFragmentPresenter_ = LearningFragmentPresenter_()
    }
}
