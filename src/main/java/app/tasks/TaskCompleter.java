package app.tasks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Turns a finished Task into a call on a cancellable continuation. An exception takes precedence
 * over cancellation, and cancellation over a result.
 */
final class TaskCompleter implements OnCompleteListener {
   final CancellableContinuation continuation;

   TaskCompleter(CancellableContinuationImpl continuation) {
      this.continuation = continuation;
   }

   @Override
   public final void onComplete(Task task) {
      Exception error = task.getException();

      if (error == null) {
         if (task.isCanceled()) {
            // A cancelled task with no exception cancels the continuation and does not resume it.
            this.continuation.cancel(null);
         } else {
            this.continuation.resumeWith(task.getResult());
         }
      } else {
         // The failure is wrapped and passed to resumeWith instead of being thrown.
         Object wrapped = ResultKt.createFailure(error);
         this.continuation.resumeWith(wrapped);
      }
   }
}
