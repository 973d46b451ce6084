package lib.wordbit.quiz.result3

import lib.wordbit.data.CategoryItem2
import lib.wordbit.quiz.QuizUtil

/**
 * One submitted quiz: the item, the user's answer, the correct answer and the other items shown.
 */
class ResultData(val quizType: QuizUtil.QuizType,
                 val categoryItem: CategoryItem2,
                 val answer: String,
                 val quizAnswer: String,
                 val otherItems: List<CategoryItem2>)
