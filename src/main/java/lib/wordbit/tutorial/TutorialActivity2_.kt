package lib.wordbit.tutorial

/**
 * The tutorial activity AppManager starts.
 */
class TutorialActivity2_ : TutorialActivity2()
