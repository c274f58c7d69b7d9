package app.graph;

/**
 * A null message, so no report is scheduled and toString is empty.
 */
public final class UnknownGraphException extends GraphException {
   public static final long serialVersionUID = 1L;

   protected UnknownGraphException() {
      super(null);
   }
}
