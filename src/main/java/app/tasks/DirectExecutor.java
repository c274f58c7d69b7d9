package app.tasks;

import java.util.concurrent.Executor;

// Runs each task directly on the calling thread.
final class DirectExecutor implements Executor {
   /**
    * Runs each task synchronously, so anything the task throws reaches the caller of execute.
    */
   public static final DirectExecutor INSTANCE = new DirectExecutor();

   @Override
   public final void execute(Runnable command) {
      command.run();
   }
}
