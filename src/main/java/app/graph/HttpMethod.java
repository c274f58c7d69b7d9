package app.graph;

/**
 * Only these three methods exist. Ordinals follow declaration order.
 */
public enum HttpMethod {
   GET,
   POST,
   DELETE;
}
