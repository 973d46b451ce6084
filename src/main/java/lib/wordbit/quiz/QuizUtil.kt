/*
 * Keeps the quiz difficulty, switch mode and type in Prefs as enum constant names and reads them
 * back with valueOf. When nothing is stored, the readers fall back to NORMAL, NORMAL and
 * ORDERING_TALK.
 */
package lib.wordbit.quiz

import lib.page.core.Prefs

/**
 * The quiz settings, stored in Prefs.
 */
object QuizUtil {

    enum class Difficulty {
        EASY, NORMAL, HARD
    }

    enum class SwitchMode {
        NORMAL, SWITCH, RANDOM
    }

    enum class QuizType {
        x1CHOICE, x1CHOICE_SWITCH, SPELLING, ORDERING_TALK, ORDERING_PATTERN
    }

    private const val KEY_DIFFICULTY = "quiz_difficulty"
    private const val KEY_SWITCH_MODE = "quiz_switch_mode"
    private const val KEY_QUIZ_TYPE = "quiz_type"

    /**
     * The stored string must be a constant name, which the setters keep by writing name; any other
     * value makes valueOf throw.
     */
    fun getDifficulty(): Difficulty = Difficulty.valueOf(Prefs.get(KEY_DIFFICULTY, Difficulty.NORMAL.name))

    fun setDifficulty(difficulty: Difficulty) {
        Prefs.set(KEY_DIFFICULTY, difficulty.name)
    }

    fun getSwitchMode(): SwitchMode = SwitchMode.valueOf(Prefs.get(KEY_SWITCH_MODE, SwitchMode.NORMAL.name))

    fun setSwitchMode(mode: SwitchMode) {
        Prefs.set(KEY_SWITCH_MODE, mode.name)
    }

    /**
     * ORDERING_TALK until another type is stored: it is the quiz TalkSub builds.
     */
    fun getQuizType(): QuizType = QuizType.valueOf(Prefs.get(KEY_QUIZ_TYPE, QuizType.ORDERING_TALK.name))
}
