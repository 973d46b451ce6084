/*
 * Builds the drawer view in code rather than from a layout: a LinearLayout in the drawer
 * background color, holding one full-width EditText with the search hint.
 */
package lib.wordbit.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import lib.wordbit.R

/**
 * The search drawer MainActivity2 shows over the study screen: a search box.
 */
open class SearchDrawerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val drawer = LinearLayout(inflater.context)
        drawer.setBackgroundColor(ContextCompat.getColor(inflater.context, R.color.search_drawer_bg))
        // Match-parent width makes the box fill the drawer, and its height wraps the text.
        drawer.addView(EditText(inflater.context).apply { setHint(R.string.search_hint) },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return drawer
    }
}
