/*
 * One shared Random serves every caller; the bound must be positive, or nextInt throws.
 */
package lib.wordbit.tags

import java.util.Random

object RandomUtil {
    private val random = Random()

    /**
     * A value from 0 up to, not including, bound.
     */
    @JvmStatic
    fun nextInt(bound: Int): Int = random.nextInt(bound)
}
