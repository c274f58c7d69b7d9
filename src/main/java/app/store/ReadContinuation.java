package app.store;

import continuations.BaseContinuation;

import kotlin.coroutines.Continuation;

/**
 * Keeps the read version across suspension. resume re-enters DataStore.readVersion with this
 * object.
 */
final class ReadContinuation extends BaseContinuation {
   Object value;
   int label;
   int version;
   DataStore store;
   final DataStore owner;

   ReadContinuation(DataStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   public final Object resume(Object $result) {
      this.value = $result;
      // Sets the sign bit of label. The low bits still hold the resume point.
      this.label |= -2147483648;
      return DataStore.readVersion(this.owner, this);
   }
}
