package app.graph;

import java.util.concurrent.Callable;

/**
 * Always returns null, since it runs only for GraphSdk.initialize's effect.
 */
public final class ApplicationInitTask implements Callable {
   @Override
   public final Object call() {
      GraphSdk.initialize();
      return null;
   }
}
