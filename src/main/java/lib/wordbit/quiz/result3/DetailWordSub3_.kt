/*
 * Binds the word detail views shown with a quiz result: the definition, example and more-info
 * blocks, and three rows for other items, each with word, grammar, answer mark and meaning. It
 * then binds a word examples view into the detail container and keeps it in mWordExamples.
 */
package lib.wordbit.quiz.result3

import android.content.Context
import android.view.View
import lib.wordbit.R
import lib.wordbit.WordExamples_

class DetailWordSub3_ private constructor() : DetailWordSub3() {

    fun bindViews(root: View) {
        container_detail_word = root.findViewById(R.id.container_detail_word)
        layout_definition = root.findViewById(R.id.layout_definition)
        header_definition = root.findViewById(R.id.header_definition)
        text_definition = root.findViewById(R.id.text_definition)
        layout_example = root.findViewById(R.id.layout_example)
        layout_more_info = root.findViewById(R.id.layout_more_info)
        layout_others = root.findViewById(R.id.layout_others)
        header_others = root.findViewById(R.id.header_others)
        // Rows 1 to 3 follow the same four-view pattern.
        text_word_other1 = root.findViewById(R.id.text_word_other1)
        text_grammar_other1 = root.findViewById(R.id.text_grammar_other1)
        mark_my_answer1 = root.findViewById(R.id.mark_my_answer1)
        text_mean_other1 = root.findViewById(R.id.text_mean_other1)
        text_word_other2 = root.findViewById(R.id.text_word_other2)
        text_grammar_other2 = root.findViewById(R.id.text_grammar_other2)
        mark_my_answer2 = root.findViewById(R.id.mark_my_answer2)
        text_mean_other2 = root.findViewById(R.id.text_mean_other2)
        text_word_other3 = root.findViewById(R.id.text_word_other3)
        text_grammar_other3 = root.findViewById(R.id.text_grammar_other3)
        mark_my_answer3 = root.findViewById(R.id.mark_my_answer3)
        text_mean_other3 = root.findViewById(R.id.text_mean_other3)

        // Uses the root view's context, not the one passed to getInstance_. It binds into
        // container_detail_word, so that field must be set first.
        val examples = WordExamples_.getInstance_(root.context)
        examples.bindViews(container_detail_word)
        mWordExamples = examples
    }

    companion object {
        /**
         * A new instance on each call; the context is not read.
         */
        fun getInstance_(context: Context): DetailWordSub3_ = DetailWordSub3_()
    }
}
