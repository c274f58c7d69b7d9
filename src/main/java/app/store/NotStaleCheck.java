package app.store;

import continuations.SuspendLambda;

import intrinsics.SuspendMarker;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import results.ErrorWrapper;

/**
 * Answers true for every state except a StaleState, null included, since instanceof is false for
 * null.
 */
final class NotStaleCheck extends SuspendLambda implements Function2 {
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
      return (Continuation)check;
   }

   @Override
   public final Object resume(Object $result) {
      Object suspended = SuspendMarker.COROUTINE_SUSPENDED;
      ErrorWrapper.throwIfFailed($result);
      return !((ValueState)this.state instanceof StaleState);
   }

   @Override
   public final Object invoke(Object value, Object $completion) {
      // A fresh instance per call runs the check synchronously, without suspending.
      return ((NotStaleCheck)this.create(value, (Continuation)$completion)).resume(Unit.INSTANCE);
   }
}
