/*
 * Drives the cover sheet that lies over a learning item, using BottomSheetBehavior on
 * layout_cover. inCoverUi shows the cover navigator, attaches the sheet callback and collapses the
 * sheet to fill the space below the main content. A move set through setMove waits until the sheet
 * reports collapsed, and then the navigator steps once. When the sheet is hidden, its position
 * decides whether the navigator takes the study theme or the cover theme.
 */
package lib.wordbit.learning.cover

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import lib.wordbit.ThemeColors
import lib.wordbit.learning.Container
import lib.wordbit.learning.LearningFragment

open class CoverContainer : Container() {

    /**
     * Set in initialize through a cast, so any fragment that is not a CoverLearningFragment throws
     * ClassCastException there.
     */
    protected open lateinit var mCoverFragment: CoverLearningFragment

    internal open lateinit var layout_cover_guide: LinearLayout
    internal open lateinit var image_triangle: ImageView
    internal open lateinit var bg_cover_guide: RelativeLayout
    /**
     * Stays unset until initBottomSheetBehavior runs, so getBottomSheetState fails before that.
     */
    internal open lateinit var mBottomSheetBehavior: BottomSheetBehavior<*>

    protected open lateinit var cover_navigator: LinearLayout

    fun getBottomSheetState(): Int {
        return mBottomSheetBehavior.state
    }

    /**
     * Pending step, consumed and reset by updateContent on the next collapse.
     */
    private var mMove: Move = Move.NON

    enum class Move {
        PRE, NEXT, NON
    }

    override fun initialize(fragment: Fragment) {
        super.initialize(fragment)
        mCoverFragment = fragment as CoverLearningFragment
    }

    override fun onClickSimpleActionbar(v: View) {
        super.onClickSimpleActionbar(v)
        // Clicking the action bar also sends the sheet back to its collapsed peek.
        setBottomSheetToCollapsed()
    }

    fun setMove(move: Move) {
        mMove = move
    }

    override fun initView() {
        applyTheme()
    }

    // while show cover, hide navigator
    override fun showCoverUi(isShow: Boolean) {
        super.showCoverUi(isShow)
        showCoverNavigator(isShow)
    }

    private fun showCoverNavigator(isShow: Boolean) {
        // Content and the study navigator are toggled opposite to cover_navigator, so only one
        // navigator shows at a time.
        if (isShow) {
            contentLayout.visibility = View.GONE
            cover_navigator.visibility = View.VISIBLE
            navigatorLayout.visibility = View.GONE
        } else {
            contentLayout.visibility = View.VISIBLE
            cover_navigator.visibility = View.GONE
            navigatorLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Initialized behavior of cover sheet
     */
    internal fun initBottomSheetBehavior() {
        mBottomSheetBehavior = BottomSheetBehavior.from<RelativeLayout>(layout_cover)

        mBottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {

                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> Log.d("test", "mBottomSheetBehavior STATE_DRAGGING")
                    BottomSheetBehavior.STATE_SETTLING -> Log.d("test", "mBottomSheetBehavior STATE_SETTLING")
                    BottomSheetBehavior.STATE_EXPANDED -> Log.d("test", "mBottomSheetBehavior STATE_EXPANDED : " + bottomSheet.height)
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        Log.d("test", "mBottomSheetBehavior STATE_COLLAPSED")
                        updateContent()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        Log.d("test", "mBottomSheetBehavior STATE_HIDDEN")
                        setStudyNavigatorTheme(bottomSheet)
                    }
                }
            }
        })
    }

    private fun setStudyNavigatorTheme(bottomSheet: View) {
        // A sheet whose top lies below the content's top leaves the item visible, so it gets the
        // study theme; otherwise the cover theme applies and navigatorLayout is hidden.
        if (bottomSheet.y > contentLayout.top) {
            mCoverFragment.mCoverNavigator.applyStudyTheme()
            navigatorLayout.visibility = View.VISIBLE
        } else {
            mCoverFragment.mCoverNavigator.applyCoverTheme()
            navigatorLayout.visibility = View.GONE
        }
    }

    // Once the cover has collapsed, moves to the pending previous/next item.
    private fun updateContent() {
        if (mMove == Move.PRE) {
            mLearningFragment.mNavigator.movePrev()
        } else if (mMove == Move.NEXT) {
            mLearningFragment.mNavigator.moveNext()
        }
        // Resetting prevents a later collapse, such as one from an action bar click, from moving a
        // second time.
        mMove = Move.NON
    }

    fun setBottomSheetToCollapsed() {
        // Does nothing outside COVER mode.
        if (mLearningFragment.mMode == LearningFragment.Mode.COVER) {
            // Posting defers the sizing until layout has run, so the heights read below are
            // measured values.
            layout_cover.post(object : Runnable {
                override fun run() {
                    // Allows the sheet to be hidden later, which triggers the STATE_HIDDEN branch
                    // of the callback.
                    mBottomSheetBehavior.isHideable = true

                    val height = mLearningFragment.mainContentHeight
                    val coordinatorHeight = coordinatorLayout.height
                    // The sheet fills what the main content leaves; for example, a coordinator of
                    // 1600 px and content of 1000 px give 600 px.
                    layout_cover.layoutParams.height = coordinatorHeight - height

                    // The peek equals the full sheet height, so when collapsed the sheet shows
                    // whole under the content.
                    mBottomSheetBehavior.setPeekHeight(layout_cover.layoutParams.height)
                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            })
        }
    }

    override fun applyTheme() {
        layout_cover.setBackgroundResource(ThemeColors.coverBackground())
        ThemeColors.applyCoverGuide(image_triangle, bg_cover_guide)
    }

    /**
     * 학습 커버를 새로 연다.
     */
    internal fun inCoverUi() {
        // The behavior must exist before the collapse runnable uses it, so this order matters.
        showCoverUi(true)
        initBottomSheetBehavior()
        setBottomSheetToCollapsed()
    }
}
