/*
 * Dagger module for MainActivity2's graph. It provides the application context, a presenter bound
 * to this activity, and the learning, cover, quiz and search fragments.
 */
package lib.wordbit

import android.content.Context
import dagger.Module
import dagger.Provides
import lib.page.core.BaseApplication2
import lib.wordbit.learning.LearningFragment
import lib.wordbit.learning.LearningFragment_
import lib.wordbit.learning.cover.CoverLearningFragment
import lib.wordbit.learning.cover.CoverLearningFragment_
import lib.wordbit.quiz.QuizFragment
import lib.wordbit.quiz.QuizFragment_
import lib.wordbit.search.SearchDrawerFragment
import lib.wordbit.search.SearchDrawerFragment_

@Module
class MainModule(private val mMainActivity: MainActivity2) {

    @Provides
    fun provideContext(): Context {
        return BaseApplication2.getAppContext()
    }

    @Provides
    fun provideMainActivityPresenter(context: Context): MainActivityPresenter {
        // initialize binds the presenter to the activity passed into this module, which is what
        // lets its MainActivity2 casts succeed.
        val presenter = MainActivityPresenter_.getInstance_(context)
        presenter.initialize(mMainActivity)
        return presenter
    }

    /**
     * These provider methods carry no scope annotation, so Dagger calls them for each request and
     * every injection gets a new fragment.
     */
    @Provides
    fun provideLearningFragment(): LearningFragment {
        return LearningFragment_()
    }

    @Provides
    fun provideCoverLearningFragment(): CoverLearningFragment {
        return CoverLearningFragment_()
    }

    @Provides
    fun provideQuizFragment(): QuizFragment {
        return QuizFragment_()
    }

    @Provides
    fun provideSearchFragment(): SearchDrawerFragment {
        return SearchDrawerFragment_()
    }
}
