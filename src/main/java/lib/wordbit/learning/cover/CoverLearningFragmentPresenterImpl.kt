/*
 * Supplies the cover presenter: getInstance builds a new one on each call and ignores the context.
 */
package lib.wordbit.learning.cover

import android.content.Context

class CoverLearningFragmentPresenterImpl private constructor() : CoverLearningFragmentPresenter() {
    companion object {
        fun getInstance(context: Context): CoverLearningFragmentPresenterImpl = CoverLearningFragmentPresenterImpl()
    }
}
