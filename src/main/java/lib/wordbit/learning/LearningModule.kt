/*
 * Builds the learning screen's collaborators, all bound to one fragment. The constructor stores
 * that fragment, and each provide method gets its object from the matching getInstance_ call with
 * the caller's context, then calls initialize with the stored fragment before returning it.
 * Because the same fragment goes to every object, they all work on one shared screen.
 * provideContext gives the application context from BaseApplication2 rather than the fragment's.
 */
package lib.wordbit.learning

import android.content.Context
import lib.page.core.BaseApplication2

open class LearningModule(fragment: LearningFragment) {

    /**
     * Fixed at construction and passed to initialize in every provide method below.
     */
    private var mLearningFragment: LearningFragment = fragment

    protected fun provideContext(): Context {
        return BaseApplication2.getAppContext()
    }

    fun provideLearningFragmentPresenter(context: Context): LearningFragmentPresenter {
        // initialize must run before the presenter is handed out, so callers never see an instance
        // that has no fragment.
        val instanceImpl = LearningFragmentPresenter_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    fun provideContainer(context: Context): Container {
        val instanceImpl = Container_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    fun provideActionBar(context: Context): ActionBar {
        val instanceImpl = ActionBar_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    /**
     * Internal providers are visible only inside this module, unlike the public ones.
     */
    internal fun provideLearnLevelButtons(context: Context): LearnLevelButtons {
        val instanceImpl = LearnLevelButtons_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    internal fun provideNavigator(context: Context): LearningNavigator {
        val instanceImpl = LearningNavigator_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    internal fun provideWordImageSub(context: Context): WordImageSub {
        val instanceImpl = WordImageSub_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    fun provideWordSub(context: Context): WordSub {
        val instanceImpl = WordSub_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    fun provideTalkSub(context: Context): TalkSub {
        val instanceImpl = TalkSub_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    fun providePatternSub(context: Context): PatternSub {
        val instanceImpl = PatternSub_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }

    fun provideItemController(context: Context): ItemController {
        val instanceImpl = ItemController_.getInstance_(context)
        instanceImpl.initialize(mLearningFragment)
        return instanceImpl
    }


}
