/*
 * Draws ten values from nextInt(1, 7), one long between ±10^12 and two bit draws from a
 * ThreadLocalRandomSource, and prints each.
 */
package example.small;

import app.random.ThreadLocalRandomSource;

/** Draws ints, longs and bits in range from ThreadLocalRandomSource. */
public class RandomExample {
    public static void main(String[] args) {
        ThreadLocalRandomSource random = new ThreadLocalRandomSource();
        StringBuilder dice = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            dice.append(random.nextInt(1, 7)).append(' ');
        }
        System.out.println("ten dice rolls, nextInt(1, 7): " + dice);
        // These bounds lie far beyond the int range, so the result needs the full long range.
        System.out.println("nextLong(-1000000000000, 1000000000000): " + random.nextLong(-1_000_000_000_000L, 1_000_000_000_000L));
        System.out.println("nextBits(4): " + random.nextBits(4) + "  nextBits(1): " + random.nextBits(1));
    }
}
