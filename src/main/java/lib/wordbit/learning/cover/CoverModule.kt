/*
 * Builds the cover-screen presenter, container and navigator for one CoverLearningFragment. Each
 * provider gets an object from that type's getInstance(context) and calls initialize with the
 * stored fragment before returning it, so callers receive objects already bound to this module's
 * fragment.
 */
package lib.wordbit.learning.cover

import android.content.Context
import lib.wordbit.learning.LearningModule

class CoverModule(fragment: CoverLearningFragment) : LearningModule(fragment) {

    private var coverFragment = fragment;

    fun provideCoverLearningFragmentPresenter(context : Context) : CoverLearningFragmentPresenter {
        val presenter : CoverLearningFragmentPresenterImpl = CoverLearningFragmentPresenterImpl.getInstance(context)
        presenter.initialize(coverFragment)
        return presenter
    }

    fun provideCoverContainer(context:Context) : CoverContainer {
        var coverContainer = CoverContainerImpl.getInstance(context);
        coverContainer.initialize(coverFragment);
        return coverContainer;
    }

    internal fun provideCoverNavigator(context: Context) : CoverNavigator {
        var coverNavigator = CoverNavigatorImpl.getInstance(context)
        coverNavigator.initialize(coverFragment);
        return coverNavigator;
    }
}
