package app.store;

import continuations.BaseContinuation;

import data.Session;

import kotlin.coroutines.Continuation;

/**
 * Keeps the session and flag of SessionStore.save across suspension. resume re-enters save with a
 * null argument.
 */
final class SaveContinuation extends BaseContinuation {
   Object result;
   int label;

   Session session;
   boolean flag;
   final SessionStore store;

   SaveContinuation(SessionStore store, Continuation $completion) {
      super($completion);
      this.store = store;
   }

   @Override
   public final Object resume(Object $result) {
      this.result = $result;
      // Sets the sign bit of label and keeps the low bits unchanged.
      this.label |= -2147483648;
      return this.store.save(null, this);
   }
}
