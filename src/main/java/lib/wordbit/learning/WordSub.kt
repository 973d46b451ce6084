/*
 * Binds the word card: bindViews assigns the view fields inherited from BaseWordSub, creates and
 * binds a WordExamples_ part on the same root, sets the click handlers and then calls initView.
 * updateDetail decides whether the detail area under the meaning is shown at all.
 */
package lib.wordbit.learning

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import lib.wordbit.BaseWordSub
import lib.wordbit.R
import lib.wordbit.WordExamples_

/**
 * The word card of the learning screen.
 */
open class WordSub : BaseWordSub() {

    protected lateinit var mLearningFragment: LearningFragment

    fun initialize(fragment: Fragment) {
        mLearningFragment = fragment as LearningFragment
    }

    open fun bindViews(root: View) {
        layout_main = root.findViewById(R.id.layout_main)
        text_main = root.findViewById(R.id.text_main)
        text_voice2_symbol = root.findViewById(R.id.text_voice2_symbol)
        layout_tts = root.findViewById(R.id.layout_tts)
        text_tts = root.findViewById(R.id.text_tts)
        icon_tts_word = root.findViewById(R.id.icon_tts_word)
        layout_grammer = root.findViewById(R.id.layout_grammer)
        text_grammer = root.findViewById(R.id.text_grammer)
        text_mean = root.findViewById(R.id.text_mean)
        layout_detail = root.findViewById(R.id.layout_detail)
        button_more = root.findViewById(R.id.button_more)
        text_more = root.findViewById(R.id.text_more)
        layout_more_info = root.findViewById(R.id.layout_more_info)
        button_report_error = root.findViewById(R.id.button_report_error)

        // A new WordExamples_ is made on every bindViews call and bound to the same root, so its
        // views must be in this layout.
        val examples = WordExamples_.getInstance_(root.context)
        examples.bindViews(root)
        mWordExamples = examples

        layout_main.setOnClickListener { v -> onClickWordContainer(v) }
        // Taps on the word block and on the speech row go to the same handler.
        layout_tts.setOnClickListener { v -> onClickWordContainer(v) }
        button_report_error.setOnClickListener { v -> onClickErrorReport(v) }

        // initView runs last, after every view field above is set.
        initView()
    }

    override fun updateDetail() {
        // When there is no detail, the area is hidden and the example and more-info views are left
        // as they were.
        if (isNotExistDetailCase()) {
            layout_detail.visibility = View.GONE
            return
        }
        // The area is made visible before its contents are filled, so an area hidden for an
        // earlier item shows again.
        layout_detail.visibility = View.VISIBLE
        updateExample()
        updateMoreInfo()
    }
}

class WordSub_ private constructor() : WordSub() {
    companion object {
        fun getInstance_(context: Context): WordSub_ = WordSub_()
    }
}
