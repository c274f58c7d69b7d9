package app.store;

import continuations.BaseContinuation;

import kotlin.coroutines.Continuation;

/**
 * Keeps the loaded state across suspension. resume re-enters StoreLoader.load on the owner.
 */
final class LoadContinuation extends BaseContinuation {
   Object data;
   int label;
   Object state;
   final StoreLoader owner;

   LoadContinuation(StoreLoader owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   public final Object resume(Object $result) {
      this.data = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= -2147483648;
      return this.owner.load(this);
   }
}
