package app.store;

import concurrent.Mutex;

import continuations.BaseContinuation;

import kotlin.coroutines.Continuation;

/**
 * Holds DataStore.initialize's locals across suspension. resume re-enters initialize with null as
 * the second argument.
 */
final class InitContinuation extends BaseContinuation {
   Object value;
   int label;

   Mutex mutex;
   DataStore store;
   Object data;
   final DataStore owner;

   InitContinuation(DataStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   public final Object resume(Object $result) {
      this.value = $result;
      // Sets the sign bit of label and keeps the low 31 bits as the resume point.
      this.label |= -2147483648;
      return DataStore.initialize(this.owner, null, this);
   }
}
