package app.store;

import flow.Flow;
import flow.FlowCollector;
import flow.SharedFlow;

import intrinsics.SuspendMarker;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Gives each downstream collector its own EmittingCollector around the shared upstream.
 */
public final class CollectorWrapper implements Flow {
   final Flow upstream;

   public CollectorWrapper(SharedFlow onEnter) {
      this.upstream = (Flow)onEnter;
   }

   @Override
   public final Object collect(FlowCollector collector, Continuation $completion) {
      EmittingCollector emitter = new EmittingCollector(collector, 0);
      Object result = this.upstream.collect(emitter, $completion);
      Object suspended = SuspendMarker.COROUTINE_SUSPENDED;
      // The suspend marker must pass through unchanged so the caller suspends. Any other result
      // becomes Unit.
      return result == suspended ? result : Unit.INSTANCE;
   }
}
