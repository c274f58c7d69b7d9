package example.graph;

import android.app.Application;

import app.graph.ApplicationInitTask;
import app.graph.ConfigLoadTask;
import app.graph.EmptyGraphException;
import app.graph.GraphException;
import app.graph.GraphSdk;
import app.graph.UnknownGraphException;

import features.FeatureToggles;
import features.ToggleFeature;

import java.io.File;
import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reports.ErrorReportSender;

/**
 * The SDK's init and config load, then error reports: filed (about half of the messages) while the
 * ErrorReport toggle is on, never while it is off, never for the null-message exceptions.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=example.graph.ErrorReportExample
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportExample {
  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("initialised before: " + GraphSdk.isInitialized());
    GraphSdk.sdkInitialize(app);
    new ApplicationInitTask().call();
    System.out.println("initialised after ApplicationInitTask: " + GraphSdk.isInitialized());
    System.out.println("ConfigLoadTask: " + new ConfigLoadTask().call() + " (app cache dir " + app.getCacheDir() + ")");

    System.out.println("toggle off, 20 exceptions -> reports: " + fileAndCount(20));
    FeatureToggles.setEnabled(ToggleFeature.ErrorReport, true);
    System.out.println("toggle on, 20 exceptions -> reports: " + fileAndCount(20));
    File[] files = ErrorReportSender.getDirectory().listFiles();
    if (files.length > 0) {
      System.out.println("one report " + files[0].getName() + ": "
          + new String(java.nio.file.Files.readAllBytes(files[0].toPath())));
    }

    int before = files.length;
    for (int i = 0; i < 20; i++) {
      make(EmptyGraphException.class);
      make(UnknownGraphException.class);
    }
    int after = ErrorReportSender.getDirectory().listFiles().length;
    System.out.println("toggle on, 40 Empty/UnknownGraphException -> new reports: " + (after - before)
        + ", toString: \"" + make(EmptyGraphException.class) + "\"");
  }

  private static int fileAndCount(int n) throws Exception {
    int before = ErrorReportSender.getDirectory().listFiles().length;
    for (int i = 0; i < n; i++) {
      new GraphException("request " + i + " failed");
    }
    return ErrorReportSender.getDirectory().listFiles().length - before;
  }

  /** The null-message exceptions have protected constructors. */
  private static <T> T make(Class<T> type) throws Exception {
    Constructor<T> constructor = type.getDeclaredConstructor();
    constructor.setAccessible(true);
    return constructor.newInstance();
  }

  public static void main(String[] args) {
    org.junit.runner.Result result = JUnitCore.runClasses(ErrorReportExample.class);
    result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
    System.out.println(result.wasSuccessful() ? "done" : "failed");
    System.exit(0);
  }
}
