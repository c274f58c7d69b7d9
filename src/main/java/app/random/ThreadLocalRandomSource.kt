/*
 * Supplies Kotlin random values from the calling thread's ThreadLocalRandom, which the impl getter
 * fetches again on every access.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : kotlin.random.Random() {
    val impl: Random
        get() {
            return java.util.concurrent.ThreadLocalRandom.current()
        }

    /**
     * A bitCount of 0 gives 0, since the mask is then 0; otherwise the top bitCount bits are kept,
     * so 8 gives 0..255.
     */
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    fun nextNonNegativeInt(): Int {
        return java.util.concurrent.ThreadLocalRandom.current().nextInt(0, 2147418112)
    }
}
