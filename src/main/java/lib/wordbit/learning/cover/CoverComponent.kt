/*
 * Declares injection of dependencies into a CoverLearningFragment.
 */
package lib.wordbit.learning.cover

interface CoverComponent {

    fun inject(fragment: CoverLearningFragment)

}
