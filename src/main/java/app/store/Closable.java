package app.store;

/**
 * close declares no checked exceptions, so implementations cannot throw any.
 */
public interface Closable {
   void close();
}
