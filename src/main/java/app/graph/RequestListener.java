package app.graph;

/** The owner of a token refresh run as a request batch. */
public interface RequestListener {
}
