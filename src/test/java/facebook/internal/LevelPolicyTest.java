/*
 * Pins how LevelPolicy maps an error code, a boolean flag and a subcode to level 1, 2 or 3, both
 * for the default instance and for one built from explicit maps, and which modes checkMode
 * accepts.
 */
package facebook.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

public class LevelPolicyTest {
    @Test
    public void defaultPolicyClassifiesTransientLoginAndOtherErrors() {
        LevelPolicy policy = LevelPolicy.getInstance();
        // Under the default policy these codes resolve to 3, 102 resolves to 1, and so does 190
        // with subcode 463; 100 resolves to 2 unless the flag is true, which makes it 3.
        for (int code : new int[] {2, 4, 9, 17, 341}) {
            assertEquals("code " + code, 3, policy.resolveLevel(code, false, 0));
        }
        assertEquals(1, policy.resolveLevel(102, false, 0));
        assertEquals(1, policy.resolveLevel(190, false, 463));
        assertEquals(2, policy.resolveLevel(100, false, 0));
        assertEquals(3, policy.resolveLevel(100, true, 0));
    }

    @Test
    public void mapsAreReadInOrderTwoOneThreeAndSubcodeSetsNarrowAMatch() {
        HashMap two = new HashMap();
        two.put(190, new HashSet(Arrays.asList(459, 464)));
        HashMap one = new HashMap();
        one.put(190, null);
        one.put(4, new HashSet(Arrays.asList(200)));
        HashMap three = new HashMap();
        three.put(4, null);
        three.put(190, null);
        // The constructor takes the maps as two, three, one, yet lookup runs two, one, three. So
        // 190 with subcode 459 hits two's set and gives 2, and subcode 1 misses it and falls to
        // one's null set, which matches any subcode. 4 with 201 misses one's {200} and is caught
        // by three, and 5, found nowhere, gives 2.
        LevelPolicy policy = new LevelPolicy(two, three, one, null, null, null);

        assertEquals(2, policy.resolveLevel(190, false, 459));
        assertEquals(1, policy.resolveLevel(190, false, 1));
        assertEquals(1, policy.resolveLevel(4, false, 200));
        assertEquals(3, policy.resolveLevel(4, false, 201));
        assertEquals(2, policy.resolveLevel(5, false, 0));
    }

    @Test
    public void checkModeAcceptsTheThreeLevelsAndZeroOnly() {
        LevelPolicy policy = LevelPolicy.getInstance();
        for (int mode = 0; mode <= 3; mode++) {
            policy.checkMode(mode);
        }
        try {
            // Mode 4 is refused only through an ArrayIndexOutOfBoundsException.
            policy.checkMode(4);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
