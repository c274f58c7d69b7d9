package app.store;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

/**
 * True only for an ImmutableState whose version is not newer than the initial one. For example,
 * initial 3 gives true for current 3 and false for 4.
 */
final class IsValidCheck extends SuspendLambda implements Function2<Object, Object, Object> {
   Object state;
   final ValueState $initialState;

   IsValidCheck(ValueState $initialState, Continuation $completion) {
      super(2, $completion);
      this.$initialState = $initialState;
   }

   @Override
   public final Continuation create(Object state, Continuation $completion) {
      // The copy keeps the same initial state, so the threshold stays fixed across invocations.
      IsValidCheck check = new IsValidCheck(this.$initialState, $completion);
      check.state = state;
      return check;
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      ResultKt.throwOnFailure($result);
      ValueState current = (ValueState)this.state;
      // Any other state type, including UnsetState, yields false whatever its version.
      return current instanceof ImmutableState && current.getVersion() <= this.$initialState.getVersion();
   }

   @Override
   public final Object invoke(Object value, Object $completion) {
      return ((IsValidCheck)this.create(value, (Continuation)$completion)).invokeSuspend(Unit.INSTANCE);
   }
}
