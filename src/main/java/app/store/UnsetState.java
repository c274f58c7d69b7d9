package app.store;

/**
 * Shared instance with version -1, which compares below any version of 0 or more.
 */
public final class UnsetState extends ValueState {
   public static final UnsetState INSTANCE = new UnsetState();

   private UnsetState() {
      super(-1);
   }
}
