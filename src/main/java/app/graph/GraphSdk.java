package app.graph;

import android.content.Context;

import facebook.internal.CallableRunner;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Graph SDK's state: application context, cache dir (loaded in the background), the initialised
 * flag set by the init step, and whether the advertiser id may be collected.
 */
public final class GraphSdk {
   private static final Executor EXECUTOR = Executors.newCachedThreadPool();
   private static volatile Context applicationContext;
   private static volatile CallableRunner cacheDir;
   private static volatile boolean initialized;
   private static volatile boolean advertiserIdCollectionEnabled = true;

   private GraphSdk() {
   }

   /** Keeps the application context, starts loading the cache dir and runs the init step. */
   public static synchronized void sdkInitialize(Context context) {
      applicationContext = context.getApplicationContext();
      cacheDir = new CallableRunner(new ConfigLoadTask());
      new ApplicationInitTask().call();
   }

   /** The init step. */
   public static void initialize() {
      initialized = true;
   }

   /** The config load: the application's cache dir. */
   public static File loadConfig() {
      return applicationContext.getCacheDir();
   }

   /** Waits for the cache dir load; null before sdkInitialize. */
   public static File getCacheDir() {
      CallableRunner runner = cacheDir;
      return runner == null ? null : (File) runner.getValue();
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public static Context getApplicationContext() {
      return applicationContext;
   }

   public static Executor getExecutor() {
      return EXECUTOR;
   }

   public static boolean getAdvertiserIdCollectionEnabled() {
      return advertiserIdCollectionEnabled;
   }

   public static void setAdvertiserIdCollectionEnabled(boolean enabled) {
      advertiserIdCollectionEnabled = enabled;
   }
}
