/*
 * Binds the frame views of the learning screen and owns two behaviours: the simple-actionbar
 * toggle, kept in the legacy PreferenceHelper, and showing or hiding the cover sheet. bindViews
 * must run on a root inflated from the layout with these ids before any other method touches the
 * views. It then calls initView, which sets the toggle state and the theme icon.
 */
package lib.wordbit.learning

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import lib.wordbit.R
import lib.wordbit.ThemeColors
import lib.wordbit._deprecate.prefs.PreferenceHelper as LegacyPrefs

/**
 * The frame of the learning screen: the content, the study navigator and the (cover mode) cover sheet.
 */
open class Container {

    lateinit var mLearningFragment: LearningFragment

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var contentLayout: LinearLayout
    lateinit var navigatorLayout: LinearLayout
    lateinit var layout_cover: RelativeLayout
    lateinit var buttonSimpleActionbar: ImageButton

    open fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }

    open fun bindViews(root: View) {
        coordinatorLayout = root.findViewById(R.id.coordinator_layout)
        contentLayout = root.findViewById(R.id.content_layout)
        navigatorLayout = root.findViewById(R.id.navigator_layout)
        layout_cover = root.findViewById(R.id.layout_cover)
        buttonSimpleActionbar = root.findViewById(R.id.button_simple_actionbar)
        buttonSimpleActionbar.setOnClickListener { v -> onClickSimpleActionbar(v) }

        initView()
    }

    open fun initView() {
        // The button is selected when the stored flag is false: a stored true leaves it
        // unselected.
        buttonSimpleActionbar.isSelected = !LegacyPrefs.getSimpleActionbarState()
        applyTheme()
    }

    open fun onClickSimpleActionbar(v: View) {
        // Flips the stored flag and gives the button the same inverse, so initView and this click
        // agree after a restart.
        val state = !LegacyPrefs.getSimpleActionbarState()
        LegacyPrefs.setSimpleActionbarState(state)
        v.isSelected = !state
    }

    open fun showCoverUi(isShow: Boolean) {
        // GONE also frees the cover's space in the layout, unlike INVISIBLE.
        layout_cover.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    open fun applyTheme() {
        // Call again after a theme change, since the icon is set only here.
        buttonSimpleActionbar.setImageResource(ThemeColors.getSimpleActionbarIconRes())
    }
}

class Container_ private constructor() : Container() {
    companion object {
        fun getInstance_(context: Context): Container_ = Container_()
    }
}
