package facebook.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LevelPolicy {
    public static final RequestArgs DEFAULT = new RequestArgs(8, 0);

    private final Map levelTwoMap;
    private final Map levelThreeMap;
    private final Map levelOneMap;

    public LevelPolicy(HashMap levelTwoMap, HashMap levelThreeMap, HashMap levelOneMap, String offInstruction, String onInstruction, String toggleInstruction) {
        this.levelTwoMap = levelTwoMap;
        this.levelThreeMap = levelThreeMap;
        this.levelOneMap = levelOneMap;
    }

    /**
     * Maps are checked in the order two, one, three, and no match anywhere falls back to 2. A
     * mapped null set matches any subcode. Example: error code 4 is absent from levelTwoMap and
     * levelOneMap maps 4 to {200}, so subcode 200 returns 1.
     */
    public final int resolveLevel(int errorCode, boolean isTransient, int subcode) {
        // isTransient overrides every map and forces level 3.
        if (isTransient) {
            return 3;
        }

        // do/while(false) acts as a breakable block; break moves on to the next map.
        do {
            Map map2 = this.levelTwoMap;
            if (map2 == null || !map2.containsKey(errorCode)) {
                break;
            }

            Set set = (Set) map2.get(errorCode);
            if (set == null || set.contains(subcode)) {
                return 2;
            }
        } while (false);

        do {
            Map map1 = this.levelOneMap;
            if (map1 == null || !map1.containsKey(errorCode)) {
                break;
            }

            Set set = (Set) map1.get(errorCode);
            if (set == null || set.contains(subcode)) {
                return 1;
            }
        } while (false);

        do {
            Map map3 = this.levelThreeMap;
            if (map3 == null || !map3.containsKey(errorCode)) {
                break;
            }

            Set set = (Set) map3.get(errorCode);
            if (set == null || set.contains(subcode)) {
                return 3;
            }
        } while (false);

        return 2;
    }

    /** The policy set last, or the default classification when none was set. */
    public static final LevelPolicy getInstance() {
        if (instance == null) {
            instance = DEFAULT.createDefault();
        }
        return instance;
    }

    public static final void setInstance(LevelPolicy policy) {
        instance = policy;
    }

    /** Looks up the case of a non-zero mode; a mode outside the table throws. */
    public final void checkMode(int mode) {
        if (mode != 0) {
            // A negative mode also throws, because mode minus 1 is below zero.
            int level = ModeOrdinalMap.cases[mode - 1];
        }
    }

    private static LevelPolicy instance;
}
