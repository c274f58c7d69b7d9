package app.store;

/**
 * A failed read, kept at the version seen before it. Any later state replaces it, so the next read
 * retries.
 */
public final class ErrorState extends ValueState {
   private final Throwable error;

   public ErrorState(Throwable error, int version) {
      super(version);
      this.error = error;
   }

   public final Throwable getError() {
      return this.error;
   }
}
