package app.store;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import data.Session;

import kotlin.coroutines.Continuation;

/**
 * Keeps the session and flag of SessionStore.save across suspension. resume re-enters save with a
 * null argument.
 */
final class SaveContinuation extends ContinuationImpl {
   Object result;
   int label;

   Session session;
   boolean changed;
   final SessionStore store;

   SaveContinuation(SessionStore store, Continuation $completion) {
      super($completion);
      this.store = store;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      this.result = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= Integer.MIN_VALUE;
      return this.store.save(null, this);
   }
}
