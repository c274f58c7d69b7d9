package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

/**
 * Keeps emit's progress across suspension. resume re-enters EmittingCollector.emit with a null
 * value.
 */
public final class RetryContinuation extends ContinuationImpl {
   Object data;
   int label;
   final EmittingCollector owner;

   public RetryContinuation(EmittingCollector owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.data = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return this.owner.emit(null, this);
   }
}
