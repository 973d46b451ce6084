/*
 * Binds the cover navigator view from the root before the base class binds its own views;
 * getInstance makes a new instance on each call.
 */
package lib.wordbit.learning.cover

import android.content.Context
import android.view.View
import lib.wordbit.R

class CoverNavigatorImpl private constructor() : CoverNavigator() {

    override fun bindViews(root: View) {
        cover_navigator = root.findViewById(R.id.cover_navigator)
        super.bindViews(root)
    }

    companion object {
        fun getInstance(context: Context): CoverNavigatorImpl = CoverNavigatorImpl()
    }
}
