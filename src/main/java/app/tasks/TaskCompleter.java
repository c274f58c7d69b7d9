package app.tasks;

import codec.ChannelUtils;
import codec.MessageCodec;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import concurrent.Completer;
import concurrent.CompleterImpl;

import results.ErrorWrapper;

/**
 * Turns a finished Task into a Completer call. An exception takes precedence over cancellation,
 * and cancellation over a result.
 */
final class TaskCompleter implements OnCompleteListener {
   final Completer completer;

   TaskCompleter(CompleterImpl completer) {
      this.completer = completer;
   }

   @Override
   public final void onComplete(Task task) {
      Exception error = task.getException();

      Completer receiver;
      if (error == null) {
         if (task.isCanceled()) {
            // A cancelled task with no exception cancels the completer and does not complete it.
            this.completer.cancel(null);
         } else {
            receiver = this.completer;
            MessageCodec codec = ChannelUtils.CODEC;
            receiver.complete(task.getResult());
         }
      } else {
         receiver = this.completer;
         MessageCodec codec = ChannelUtils.CODEC;
         // The failure is wrapped and passed to complete instead of being thrown.
         Object wrapped = ErrorWrapper.wrap(error);
         receiver.complete(wrapped);
      }
   }
}
