/*
 * Inflates fragment_learning and, once the view exists, gets every part from a LearningModule. The
 * parts that own views then bind them, and the ItemController's current item is shown on the word
 * card. All parts are lateinit fields filled by injectParts, so none may be used before
 * onViewCreated. Subclasses can supply another module by overriding inject.
 */
package lib.wordbit.learning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.page.core.BaseApplication2
import lib.wordbit.R

/**
 * The study screen: builds its parts through LearningModule, binds their views and shows the current item.
 */
open class LearningFragment : Fragment(), LearningFragmentPresenter.View {

    enum class Mode {
        STUDY, COVER
    }

    var mMode: Mode = Mode.STUDY

    lateinit var mPresenter: LearningFragmentPresenter
    lateinit var mLearningContainer: Container
    lateinit var mActionBar: ActionBar
    lateinit var mLearnLevelButtons: LearnLevelButtons
    lateinit var mNavigator: LearningNavigator
    lateinit var mWordImageSub: WordImageSub
    lateinit var mWordSub: WordSub
    lateinit var mTalkSub: TalkSub
    lateinit var mPatternSub: PatternSub
    lateinit var mItemController: ItemController

    /**
     * Height in px of the word block (layout_main) that the cover leaves visible.
     */
    val mainContentHeight: Int
        get() = view!!.findViewById<View>(R.id.layout_main).height

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_learning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: inject fills the fields that bindViews uses, and the card must be bound
        // before updateItem fills it.
        inject()
        bindViews(view)
        mItemController.updateItem(mItemController.currentItem, false)
    }

    protected open fun inject() {
        injectParts(LearningModule(this))
    }

    fun injectParts(module: LearningModule) {
        // Every part is built with the application context, not the fragment's own.
        val context = BaseApplication2.getAppContext()
        mPresenter = module.provideLearningFragmentPresenter(context)
        mLearningContainer = module.provideContainer(context)
        mActionBar = module.provideActionBar(context)
        mLearnLevelButtons = module.provideLearnLevelButtons(context)
        mNavigator = module.provideNavigator(context)
        mWordImageSub = module.provideWordImageSub(context)
        mWordSub = module.provideWordSub(context)
        mTalkSub = module.provideTalkSub(context)
        mPatternSub = module.providePatternSub(context)
        mItemController = module.provideItemController(context)
    }

    protected open fun bindViews(root: View) {
        // Only these three parts look up views here; the others get none.
        mLearningContainer.bindViews(root)
        mWordSub.bindViews(root)
        mNavigator.bindViews(root)
    }
}

open class LearningFragment_ : LearningFragment()
