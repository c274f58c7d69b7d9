package app.graph;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores the given sets and flag by reference without copying. Holders of the same objects see
 * every change.
 */
public final class RequestBatch implements Batch {
   public final GraphSession session;
   public final BatchCallback callback;
   /**
    * Shared AtomicBoolean, so cancellation can be read and set from any thread.
    */
   public final AtomicBoolean cancelled;
   public final Set pending;
   public final Set completed;
   public final Set failed;
   public final RequestListener listener;

   public RequestBatch(GraphSession session, BatchCallback callback, AtomicBoolean cancelled, HashSet pending, HashSet completed, HashSet failed, RequestListener listener) {
      this.session = session;
      this.callback = callback;
      this.cancelled = cancelled;
      this.pending = pending;
      this.completed = completed;
      this.failed = failed;
      this.listener = listener;
   }
}
