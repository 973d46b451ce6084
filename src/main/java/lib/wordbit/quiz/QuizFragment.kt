/*
 * Builds the quiz screen from fragment_quiz and wires its parts in a fixed order: item controller,
 * quiz block and its talk sub, container, navigator, then the result block, all from the
 * application context. Each part gets its fragment or block before it binds views, since its
 * handlers use them. Only then is the current item loaded and the header, quiz type UI and
 * favorite icon applied.
 */
package lib.wordbit.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.page.core.BaseApplication2
import lib.wordbit.R
import lib.wordbit._deprecate.prefs.PreferenceHelper as LegacyPrefs
import lib.wordbit.data.CategoryItem2
import lib.wordbit.learning.ItemController
import lib.wordbit.learning.ItemController_
import lib.wordbit.quiz.navigation.QuizBlock
import lib.wordbit.quiz.navigation.QuizContainer
import lib.wordbit.quiz.navigation.QuizContainer_
import lib.wordbit.quiz.navigation.QuizNavigator
import lib.wordbit.quiz.navigation.QuizNavigator_
import lib.wordbit.quiz.navigation.TalkSub_
import lib.wordbit.quiz.result3.DetailWordSub3_
import lib.wordbit.quiz.result3.ResultBlock3

/**
 * The quiz screen on the current item: the quiz panel of its type, the toolbar, the submit/finish
 * navigator and the result.
 */
open class QuizFragment : Fragment() {

    lateinit var mItemController: ItemController
    lateinit var mQuizBlock: QuizBlock
    lateinit var mQuizContainer: QuizContainer
    lateinit var mQuizNavigator: QuizNavigator
    lateinit var mResultBlock3: ResultBlock3

    /**
     * Reads the item controller, so reading this before onViewCreated throws for the uninitialized
     * lateinit.
     */
    val currentItem: CategoryItem2
        get() = mItemController.currentItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = BaseApplication2.getAppContext()

        // Comes first, because currentItem and the final updateItem both go through this
        // controller.
        mItemController = ItemController_.getInstance_(context).apply { initialize(this@QuizFragment) }

        mQuizBlock = QuizBlock()
        mQuizBlock.initialize(this)
        val talkSub = TalkSub_.getInstance_(context)
        talkSub.setBaseFragment(this)
        talkSub.setQuizBlock(mQuizBlock)
        talkSub.bindViews()
        // Set after the talk sub is bound and before updateSimpleActionbar reaches its ordering
        // sub.
        mQuizBlock.setTalkSub(talkSub)

        mQuizContainer = QuizContainer_.getInstance_(context).apply {
            setBaseFragment(this@QuizFragment)
            setQuizSub(mQuizBlock)
            bindViews(view)
        }

        mQuizNavigator = QuizNavigator_.getInstance_(context).apply {
            initialize(this@QuizFragment)
            bindViews(view)
            setStudyTodayCount()
        }

        // The result block receives a detail sub that is already bound to this view.
        mResultBlock3 = ResultBlock3(DetailWordSub3_.getInstance_(context).apply { bindViews(view) })

        // Runs last, once every part holds its views and handlers.
        mItemController.updateItem(currentItem, false)
        mQuizBlock.updateSimpleActionbar(LegacyPrefs.getSimpleActionbarState())
        mQuizContainer.applyUiForQuizType()
        mQuizContainer.setFavoriteIcon(currentItem)
    }
}

open class QuizFragment_ : QuizFragment()
