package app.graph;

/** The access token a request batch refreshes. */
public interface GraphSession {
}
