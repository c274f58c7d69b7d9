package app.store;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Gives each downstream collector its own EmittingCollector around the shared upstream.
 */
public final class CollectorWrapper implements Flow {
   final Flow upstream;

   public CollectorWrapper(Flow upstream) {
      this.upstream = upstream;
   }

   @Override
   public final Object collect(FlowCollector collector, Continuation $completion) {
      EmittingCollector emitter = new EmittingCollector(collector, 0);
      Object result = this.upstream.collect(emitter, $completion);
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      // The suspend marker must pass through unchanged so the caller suspends. Any other result
      // becomes Unit.
      return result == suspended ? result : Unit.INSTANCE;
   }
}
