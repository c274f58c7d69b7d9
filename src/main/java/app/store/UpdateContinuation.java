package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import data.Session;

import kotlin.coroutines.Continuation;

/**
 * Keeps DataStore.loadSnapshot's snapshot and store between suspensions. resume re-enters
 * loadSnapshot on the same owner.
 */
final class UpdateContinuation extends ContinuationImpl {
   Object value;
   int label;
   Session snapshot;
   DataStore store;
   final DataStore owner;

   UpdateContinuation(DataStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.value = $result;
      // Sets the sign bit of label and keeps the low 31 bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return DataStore.loadSnapshot(this.owner, this);
   }
}
