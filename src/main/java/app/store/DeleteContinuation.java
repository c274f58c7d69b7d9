package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import data.Session;

import kotlin.coroutines.Continuation;

/**
 * Keeps the key and session of SessionStore.delete across suspension. resume re-enters delete with
 * a null key.
 */
final class DeleteContinuation extends ContinuationImpl {
   Object result;
   int label;
   Object key;
   Session session;
   final SessionStore store;

   DeleteContinuation(SessionStore store, Continuation $completion) {
      super($completion);
      this.store = store;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.result = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return this.store.delete(null, this);
   }
}
