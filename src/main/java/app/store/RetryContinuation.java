package app.store;

import continuations.BaseContinuation;

import kotlin.coroutines.Continuation;

/**
 * Keeps emit's progress across suspension. resume re-enters EmittingCollector.emit with a null
 * value.
 */
public final class RetryContinuation extends BaseContinuation {
   Object data;
   int label;
   final EmittingCollector owner;

   public RetryContinuation(EmittingCollector owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   public final Object resume(Object $result) {
      this.data = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= -2147483648;
      return this.owner.emit((Object)null, this);
   }
}
