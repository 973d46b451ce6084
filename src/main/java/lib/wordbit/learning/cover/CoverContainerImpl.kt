/*
 * Binds the cover guide, its triangle, background and navigator from the root, then lets the base
 * class bind its own views, and finally gives layout_cover a bottom-sheet behavior. That last step
 * needs layout_cover's params to be CoordinatorLayout params, or the cast throws.
 */
package lib.wordbit.learning.cover

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import lib.wordbit.R

class CoverContainerImpl private constructor() : CoverContainer() {

    override fun bindViews(root: View) {
        layout_cover_guide = root.findViewById(R.id.layout_cover_guide)
        image_triangle = root.findViewById(R.id.image_triangle)
        bg_cover_guide = root.findViewById(R.id.bg_cover_guide)
        cover_navigator = root.findViewById(R.id.cover_navigator)
        super.bindViews(root)
        (layout_cover.layoutParams as CoordinatorLayout.LayoutParams).behavior = BottomSheetBehavior<RelativeLayout>()
    }

    companion object {
        /**
         * Builds a new instance on each call; the context is not read.
         */
        fun getInstance(context: Context): CoverContainerImpl = CoverContainerImpl()
    }
}
