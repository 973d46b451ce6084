/*
 * Stores the submitted result, then hands itself to the detail sub and has it show the correct
 * answer.
 */
package lib.wordbit.quiz.result3

/**
 * Shows the result of a submitted quiz through the word detail.
 */
open class ResultBlock3(private val mDetailWordSub: DetailWordSub3) {

    lateinit var resultData: ResultData

    fun showResult(data: ResultData) {
        resultData = data
        mDetailWordSub.initialize(this)
        mDetailWordSub.showCorrectAnswer()
    }
}
