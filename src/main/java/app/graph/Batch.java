package app.graph;

/** The callback a request batch calls back when all its requests are done. */
public interface Batch {
}
