package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

/**
 * Keeps setState's state and savePrevious across suspension. resume always re-enters setState
 * passing false.
 */
final class SetContinuation extends ContinuationImpl {
   Object value;
   int label;

   ValueState state;
   boolean savePrevious;
   DataStore store;
   final DataStore owner;

   SetContinuation(DataStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.value = $result;
      // Sets the sign bit of label and keeps the low 31 bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return DataStore.setState(this.owner, false, this);
   }
}
