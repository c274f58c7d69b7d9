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
   final CancellableContinuation completer;

   TaskCompleter(CancellableContinuationImpl completer) {
      this.completer = completer;
   }

   @Override
   public final void onComplete(Task task) {
      Exception error = task.getException();

      if (error == null) {
         if (task.isCanceled()) {
            // A cancelled task with no exception cancels the continuation and does not resume it.
            this.completer.cancel(null);
         } else {
            this.completer.resumeWith(task.getResult());
         }
      } else {
         // The failure is wrapped and passed to resumeWith instead of being thrown.
         Object wrapped = ResultKt.createFailure(error);
         this.completer.resumeWith(wrapped);
      }
   }
}
