package app.store;

import continuations.BaseContinuation;

import data.Cursor;

import kotlin.coroutines.Continuation;

/**
 * Holds the cursor and source while FlowSource.collect suspends. resume calls collect on the same
 * owner.
 */
final class FlowContinuation extends BaseContinuation {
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
   public final Object resume(Object $result) {
      this.data = $result;
      // Sets the sign bit of label and keeps the low 31 bits unchanged.
      this.label |= -2147483648;
      return this.owner.collect(this);
   }
}
