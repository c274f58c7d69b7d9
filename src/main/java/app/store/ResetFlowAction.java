package app.store;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

/**
 * Ignores the collector it receives and finishes at once with Unit. It never suspends.
 */
final class ResetFlowAction extends SuspendLambda implements Function2<Object, Object, Object> {
   ResetFlowAction(Continuation $completion) {
      super(2, $completion);
   }

   @Override
   public final Continuation create(Object value, Continuation $completion) {
      // The value argument is discarded, so the new instance carries no state.
      return new ResetFlowAction($completion);
   }

   @Override
   protected final Object invokeSuspend(Object $result) {
      ResultKt.throwOnFailure($result);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object collector, Object $completion) {
      // Each invocation runs on a fresh instance, so calls never share state.
      return ((ResetFlowAction)this.create(collector, (Continuation)$completion)).invokeSuspend(Unit.INSTANCE);
   }
}
