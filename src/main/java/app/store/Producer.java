package app.store;

/**
 * One method; the value it returns is an untyped Object.
 */
public interface Producer {
   Object produce(Sink sink);
}
