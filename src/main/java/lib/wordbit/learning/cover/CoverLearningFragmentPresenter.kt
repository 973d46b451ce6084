package lib.wordbit.learning.cover

open class CoverLearningFragmentPresenter {
    /**
     * Null until initialize is called.
     */
    private var mView: View? = null

    fun initialize(view: View) {
        mView = view
    }

    interface View
}
