package app.store;

/**
 * The last state of a closed store. Its version is the highest, so no later state replaces it.
 */
public final class StaleState extends ValueState {
   private final Throwable error;

   public StaleState(Throwable error) {
      super(Integer.MAX_VALUE);
      this.error = error;
   }

   public final Throwable getError() {
      return this.error;
   }
}
