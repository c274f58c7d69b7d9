package facebook.internal;

/** Marks a value that keys a result, such as a request code. */
public interface ResultKey {
}
