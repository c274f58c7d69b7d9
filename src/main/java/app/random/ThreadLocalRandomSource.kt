package app.random

import java.util.Random
import kotlin.random.AbstractPlatformRandom

class ThreadLocalRandomSource : AbstractPlatformRandom() {
    override val impl: Random
        get() {
            // Each call uses the calling thread's own generator, so instances share no state.
            val random = java.util.concurrent.ThreadLocalRandom.current()
            return random
        }

    override fun f(): Int {
        return java.util.concurrent.ThreadLocalRandom.current().nextInt(0, 2147418112)
    }
}
