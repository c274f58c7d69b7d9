package app.store;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Keeps DataStore.update's transform and the state it read across suspension. resume re-enters
 * update with a null transform.
 */
final class UpdateDataContinuation extends ContinuationImpl {
   Object result;
   int label;
   Function2 transform;
   ImmutableState state;
   final DataStore owner;

   UpdateDataContinuation(DataStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.update(null, this);
   }
}
