package app.store;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

/**
 * Answers true for every state except a StaleState, null included, since instanceof is false for
 * null.
 */
final class NotStaleCheck extends SuspendLambda implements Function2<Object, Object, Object> {
   Object state;

   NotStaleCheck(Continuation $completion) {
      super(2, $completion);
   }

   @Override
   public final Continuation create(Object state, Continuation $completion) {
      NotStaleCheck check = new NotStaleCheck($completion);
      // Each call gets its own instance holding the state, so concurrent checks never overwrite
      // each other's value.
      check.state = state;
      return check;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      ResultKt.throwOnFailure($result);
      return !(this.state instanceof StaleState);
   }

   @Override
   public final Object invoke(Object value, Object $completion) {
      // A fresh instance per call runs the check synchronously, without suspending.
      return ((NotStaleCheck)this.create(value, (Continuation)$completion)).invokeSuspend(Unit.INSTANCE);
   }
}
