package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

/**
 * Keeps the read version across suspension. resume re-enters DataStore.readVersion with this
 * object.
 */
final class ReadContinuation extends ContinuationImpl {
   Object value;
   int label;
   int version;
   DataStore store;
   final DataStore owner;

   ReadContinuation(DataStore owner, Continuation $completion) {
      super($completion);
      this.owner = owner;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.value = $result;
      // Sets the sign bit of label. The low bits still hold the resume point.
      this.label |= Integer.MIN_VALUE;
      return DataStore.readVersion(this.owner, this);
   }
}
