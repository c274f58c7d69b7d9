/*
 * Builds the cases table sized by EnumValues.values(3): ordinal 1 maps to case 1, ordinal 0 to
 * case 2 and ordinal 2 to case 3, and LevelPolicy.checkMode indexes it with mode minus one.
 */
package facebook.internal;

import enums.EnumValues;

/** Maps mode ordinals to their switch case numbers. */
public abstract class ModeOrdinalMap {
    public static final int[] cases;

    static {
        int[] ordinals = new int[EnumValues.values(3).length];
        try {
            ordinals[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[0] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        cases = ordinals;
    }
}
