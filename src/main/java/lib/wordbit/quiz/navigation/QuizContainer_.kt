/*
 * Binds the quiz screen's header and content views: the simple-header, difficulty, switch and
 * favorite buttons, the five quiz type layouts and the navigator. It then hooks the buttons to the
 * base class's handlers and syncs their look.
 */
package lib.wordbit.quiz.navigation

import android.content.Context
import android.view.View
import lib.wordbit.R

class QuizContainer_ private constructor() : QuizContainer() {

    /**
     * setBaseFragment and setQuizSub come first: the click handlers use both.
     */
    fun bindViews(root: View) {
        bgQuiz = root.findViewById(R.id.bg_quiz)
        buttonSimpleActionbar = root.findViewById(R.id.button_simple_actionbar)
        layoutButtonDifficulty = root.findViewById(R.id.layout_button_difficulty)
        iconDifficultyEasy = root.findViewById(R.id.icon_difficulty_easy)
        iconDifficultyNormal = root.findViewById(R.id.icon_difficulty_normal)
        iconDifficultyHard = root.findViewById(R.id.icon_difficulty_hard)
        buttonDifficulty = root.findViewById(R.id.button_difficulty)
        layoutButtonSwitch = root.findViewById(R.id.layout_button_switch)
        buttonSwitch = root.findViewById(R.id.button_switch)
        buttonFavorite = root.findViewById(R.id.button_favorite)
        containerQuizContent = root.findViewById(R.id.container_quiz_content)
        // One layout per QuizType constant, in the enum's order.
        layoutQuizType4x1 = root.findViewById(R.id.layout_quiz_type_4x1)
        layoutQuizType4x1Switch = root.findViewById(R.id.layout_quiz_type_4x1_switch)
        layoutQuizTypeSpelling = root.findViewById(R.id.layout_quiz_type_spelling)
        layoutQuizTypeOrderingTalk = root.findViewById(R.id.layout_quiz_type_ordering_talk)
        layoutQuizTypeOrderingPattern = root.findViewById(R.id.layout_quiz_type_ordering_pattern)
        navigator = root.findViewById(R.id.navigator)

        // Difficulty and switch taps ignore the clicked view; favorite and simple-header taps pass
        // it on.
        buttonFavorite.setOnClickListener { v -> onClickFavoriteButton(v) }
        buttonSimpleActionbar.setOnClickListener { v -> onClickSimpleActionbar(v) }
        buttonDifficulty.setOnClickListener { switchDifficulty() }
        buttonSwitch.setOnClickListener { playRotateButtonSwitch() }

        // Last, so every button and icon it may touch is already bound.
        refreshButtonStates()
    }

    companion object {
        /**
         * A new instance on each call; the context is not read.
         */
        fun getInstance_(context: Context): QuizContainer_ = QuizContainer_()
    }
}
