package app.store;

/**
 * Base for store states. The version is fixed at construction and cannot change.
 */
public abstract class ValueState {
   private final int version;

   public ValueState(int version) {
      this.version = version;
   }

   public final int getVersion() {
      return this.version;
   }
}
