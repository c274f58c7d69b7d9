package hashing;

/**
 * One step of a hash code: adds the value's hash to the running result and multiplies.
 */
public final class HashCombiner {
    public static int combine(Object value, int result, int multiplier) {
        return (value.hashCode() + result) * multiplier;
    }
}
