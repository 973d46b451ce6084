/*
 * Puts the study screen into cover mode. The fragment sets its mode at construction and injects
 * the cover presenter, container and navigator through one CoverModule. Once the base views are
 * bound, it binds both cover parts on the same root.
 */
package lib.wordbit.learning.cover

import android.view.View
import lib.page.core.BaseApplication2
import lib.wordbit.learning.LearningFragment

/**
 * The cover study screen: the study screen with a bottom-sheet cover over the lower content.
 */
open class CoverLearningFragment : LearningFragment(), CoverLearningFragmentPresenter.View {

    lateinit var mCoverPresenter: CoverLearningFragmentPresenter
    lateinit var mCoverContainer: CoverContainer
    lateinit var mCoverNavigator: CoverNavigator

    private val mCoverComponent = object : CoverComponent {
        override fun inject(fragment: CoverLearningFragment) {
            // A fresh module is built on each inject call, and injectParts runs before the three
            // cover parts are provided.
            val module = CoverModule(fragment)
            val context = BaseApplication2.getAppContext()
            fragment.injectParts(module)
            fragment.mCoverPresenter = module.provideCoverLearningFragmentPresenter(context)
            fragment.mCoverContainer = module.provideCoverContainer(context)
            fragment.mCoverNavigator = module.provideCoverNavigator(context)
        }
    }

    init {
        mMode = Mode.COVER
    }

    override fun inject() {
        mCoverComponent.inject(this)
    }

    override fun bindViews(root: View) {
        super.bindViews(root)
        mCoverContainer.bindViews(root)
        mCoverNavigator.bindViews(root)
        // Last, so that both cover parts hold their views when the container switches to its cover
        // UI.
        mCoverContainer.inCoverUi()
    }
}

open class CoverLearningFragment_ : CoverLearningFragment()
