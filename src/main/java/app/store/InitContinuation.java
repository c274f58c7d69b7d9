package app.store;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

/**
 * Holds DataStore.initialize's locals across suspension. resume re-enters initialize with null as
 * the second argument.
 */
final class InitContinuation extends ContinuationImpl {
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
   protected final Object invokeSuspend(Object $result) {
      this.value = $result;
      // Sets the sign bit of label and keeps the low 31 bits as the resume point.
      this.label |= Integer.MIN_VALUE;
      return DataStore.initialize(this.owner, null, this);
   }
}
