package app.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// kotlin.random.Random probes android.os.Build on the class path when first loaded; outside a sandbox that leaves
// Build broken for the Robolectric tests after it in the same JVM, so this test runs in one.
@RunWith(RobolectricTestRunner.class)
public class ThreadLocalRandomSourceTest {

    @Test
    public void drawsIntsLongsAndBitsOverTheWholeRangeAndNoFurther() {
        ThreadLocalRandomSource random = new ThreadLocalRandomSource();
        Set<Integer> ints = new HashSet<>();
        Set<Long> longs = new HashSet<>();
        Set<Integer> bits = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            int n = random.nextInt(5, 10);
            long l = random.nextLong(-3L, 3L);
            int b = random.nextBits(3);
            assertTrue(n >= 5 && n < 10);
            assertTrue(l >= -3L && l < 3L);
            assertTrue(b >= 0 && b < 8);
            ints.add(n);
            longs.add(l);
            bits.add(b);
        }
        assertEquals(5, ints.size());
        assertEquals(6, longs.size());
        assertEquals(8, bits.size());
        assertEquals(0, random.nextBits(0));
    }
}
