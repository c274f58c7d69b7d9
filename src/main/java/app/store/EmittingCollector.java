/*
 * Sits between a flow of store states and a downstream collector, passing each state through
 * DataStore.valueOf so that only plain values reach downstream. It suspends only when the
 * downstream emit does, and it then resumes in case 1.
 */
package app.store;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Maps each store state to its value and hands it downstream; a failed read or a closed store
 * throws instead.
 */
public final class EmittingCollector implements FlowCollector {
   private final FlowCollector downstream;

   public EmittingCollector(FlowCollector downstream, int kind) {
      this.downstream = downstream;
   }

   @Override
   public final Object emit(Object value, Continuation completion) {
      RetryContinuation c;
      // As in the store's suspending methods, a label with the sign bit set marks this call
      // resuming with its saved frame.
      if (completion instanceof RetryContinuation && (((RetryContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         c = (RetryContinuation)completion;
         c.label -= Integer.MIN_VALUE;
      } else {
         c = new RetryContinuation(this, completion);
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      switch (c.label) {
         case 0:
            ResultKt.throwOnFailure(c.data);
            c.label = 1;
            // valueOf runs before downstream is called, so an error or closed state throws from
            // emit and downstream never sees it.
            if (this.downstream.emit(DataStore.valueOf(value), c) == suspended) {
               return suspended;
            }
            return Unit.INSTANCE;
         case 1:
            // Resumed after downstream suspended; only a failure in its result is rethrown.
            ResultKt.throwOnFailure(c.data);
            return Unit.INSTANCE;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
   }
}
