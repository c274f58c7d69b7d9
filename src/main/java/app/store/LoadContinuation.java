package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

/**
 * Keeps the loaded state across suspension. resume re-enters StoreLoader.load on the owner.
 */
final class LoadContinuation extends ContinuationImpl {
   Object data;
   int label;
   Object state;
   final StoreLoader owner;

   LoadContinuation(StoreLoader owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.data = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return this.owner.load(this);
   }
}
