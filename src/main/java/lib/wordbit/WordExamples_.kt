/*
 * Instances come only from getInstance_, which ignores the context. bindViews fills the six view
 * fields from a root view and must run before anything uses them.
 */
package lib.wordbit

import android.content.Context
import android.view.View

/**
 * WordExamples bound to a layout holding header_example and item_example1..5.
 */
class WordExamples_ private constructor() : WordExamples() {

    fun bindViews(root: View) {
        header_example = root.findViewById(R.id.header_example)
        item_example1 = root.findViewById(R.id.item_example1)
        item_example2 = root.findViewById(R.id.item_example2)
        item_example3 = root.findViewById(R.id.item_example3)
        item_example4 = root.findViewById(R.id.item_example4)
        item_example5 = root.findViewById(R.id.item_example5)
        // initView runs last, after all six fields are set.
        initView()
    }

    companion object {
        @JvmStatic
        fun getInstance_(@Suppress("UNUSED_PARAMETER") context: Context): WordExamples_ = WordExamples_()
    }
}
