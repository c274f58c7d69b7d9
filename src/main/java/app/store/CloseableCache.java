package app.store;

/**
 * Adds no members of its own beyond Closable's close.
 */
public interface CloseableCache extends Closable {
}
