package app.graph;

/** The caller's callback for a token refresh run as a request batch. */
public interface BatchCallback {
}
