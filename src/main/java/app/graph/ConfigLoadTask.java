package app.graph;

import java.util.concurrent.Callable;

/**
 * Returns whatever GraphSdk.loadConfig gives. Its exceptions propagate out of call.
 */
public final class ConfigLoadTask implements Callable {
   @Override
   public final Object call() {
      return GraphSdk.loadConfig();
   }
}
