package app.store;

/**
 * What a Producer is handed. Nothing calls a member of it.
 */
public interface Sink {
}
