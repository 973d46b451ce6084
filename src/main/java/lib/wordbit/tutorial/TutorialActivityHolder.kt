package lib.wordbit.tutorial

/**
 * 튜토리얼 액티비티 참조를 전역으로 보관
 */
lateinit var mBaseActivity: TutorialActivity2
