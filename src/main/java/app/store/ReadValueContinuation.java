package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import data.Cursor;

import kotlin.coroutines.Continuation;

/**
 * Holds the cursor and store while DataStore.readValue suspends. resume re-enters readValue on the
 * owner.
 */
final class ReadValueContinuation extends ContinuationImpl {
   Object data;
   int label;
   Cursor cursor;
   DataStore store;
   final DataStore owner;

   ReadValueContinuation(DataStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.data = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return DataStore.readValue(this.owner, this);
   }
}
