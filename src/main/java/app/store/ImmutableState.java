package app.store;

/**
 * The hash must be computed the same way verifyImmutable does: null gives 0, otherwise
 * value.hashCode().
 */
public final class ImmutableState extends ValueState {
   private final Object value;
   private final int hash;

   public ImmutableState(Object value, int hash, int version) {
      super(version);
      this.value = value;
      this.hash = hash;
   }

   // A changed hash code means the stored value was mutated after it was written.
   public final void verifyImmutable() {
      // This detects only mutations that change hashCode.
      if ((value != null ? value.hashCode() : 0) != this.hash) {
         throw new IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.");
      }
   }

   public final Object getValue() {
      return this.value;
   }
}
