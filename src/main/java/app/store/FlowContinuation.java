package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import data.Cursor;

import kotlin.coroutines.Continuation;

/**
 * Holds the cursor and source while FlowSource.collect suspends. resume calls collect on the same
 * owner.
 */
final class FlowContinuation extends ContinuationImpl {
   Object data;
   int label;
   Cursor cursor;
   FlowSource source;
   final FlowSource owner;

   FlowContinuation(FlowSource owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.data = $result;
      // Sets the sign bit of label and keeps the low 31 bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return this.owner.collect(this);
   }
}
