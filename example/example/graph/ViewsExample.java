/*
 * Runs as a Robolectric JUnit test, with a shadow that makes every WebView focus change throw. The
 * test builds AppVisibility checkers for modes 2 and 1 and prints each one's key, cached versions
 * and the warnings logged while doing so. It then registers VersionsProvider under the mode-2 key
 * and refreshes that checker. Next it puts a plain WebView and a SafeWebView through a focus
 * change, and it touches an unfocused EditText through FocusOnTouchListener. main runs the test
 * through JUnitCore.
 */
package example.graph;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.graph.GraphSdk;

import facebook.internal.AppVisibility;
import facebook.internal.FocusOnTouchListener;
import facebook.internal.SafeWebView;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The protocol-version check with its package-visibility warning, SafeWebView and FocusOnTouchListener.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=example.graph.ViewsExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewsExample.ShadowFocusNpeWebView.class)
public class ViewsExample {
  /** A WebView whose focus-change handling throws a NullPointerException. */
  @Implements(WebView.class)
  public static class ShadowFocusNpeWebView extends ShadowWebView {
    /**
     * Any call that reaches this shadowed method throws, which gives the plain WebView's
     * focus-change step a failure to show.
     */
    @Implementation
    protected void onWindowFocusChanged(boolean hasWindowFocus) {
      throw new NullPointerException("focus");
    }
  }

  /** The installed main app's side: answers the protocol versions it speaks. */
  public static class VersionsProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the URI, projection, selection, arguments and order, and returns the same two rows
     * in one "version" column, in this order, on every query.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
      cursor.addRow(new Object[] {20170411});
      cursor.addRow(new Object[] {20161017});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    /**
     * The provider takes no writes: insert returns null, and delete and update report 0 rows
     * changed.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void run() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    GraphSdk.sdkInitialize(app);
    System.out.println("target SDK: " + app.getApplicationInfo().targetSdkVersion);
    for (int mode : new int[] {2, 1}) {
      // Clearing first means only warnings logged during this mode's construction, getKey and
      // getCache calls are printed.
      ShadowLog.clear();
      AppVisibility checker = new AppVisibility(mode);
      System.out.println("mode " + mode + " (" + checker.getKey() + ") versions: " + checker.getCache());
      ShadowLog.getLogs().stream().filter(log -> log.type == Log.WARN)
          .forEach(log -> System.out.println("  warning [" + log.tag + "]: " + log.msg));
    }

    AppVisibility mainApp = new AppVisibility(2);
    ProviderInfo info = new ProviderInfo();
    // The authority and package are both derived from the checker's key, so the shadow package
    // manager reports a provider for exactly that package.
    info.authority = mainApp.getKey() + ".provider";
    info.packageName = mainApp.getKey();
    info.name = VersionsProvider.class.getName();
    // Robolectric creates the provider with this info before it is registered with the package
    // manager.
    Robolectric.buildContentProvider(VersionsProvider.class).create(info);
    Shadows.shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
    // getCache on the next line prints what is held after this refresh.
    mainApp.refresh(true);
    System.out.println("main app installed, refreshed versions: " + mainApp.getCache());

    try {
      // The shadow above makes this call throw NullPointerException, which is caught and printed.
      new WebView(app).onWindowFocusChanged(true);
    } catch (NullPointerException e) {
      System.out.println("plain WebView focus change: " + e);
    }
    // The constructor is looked up as declared and made accessible, so the call works whether or
    // not it is public.
    Constructor<SafeWebView> constructor = SafeWebView.class.getDeclaredConstructor(Context.class);
    constructor.setAccessible(true);
    SafeWebView view = constructor.newInstance(app);
    // If this throws, the test fails and main prints the trace, so the next line prints only when
    // the call returned.
    view.onWindowFocusChanged(true);
    System.out.println("SafeWebView created, focus change passed without an exception");

    // setupActivity drives the activity through its lifecycle so its views can take focus.
    Activity activity = Robolectric.setupActivity(Activity.class);
    LinearLayout layout = new LinearLayout(activity);
    EditText first = new EditText(activity);
    EditText second = new EditText(activity);
    layout.addView(first);
    layout.addView(second);
    activity.setContentView(layout);
    // Focusing the first field means the second one starts unfocused before the touch.
    first.requestFocus();
    System.out.println("second field focused before touch: " + second.hasFocus());
    long now = SystemClock.uptimeMillis();
    // A down event at (0, 0), with equal down and event times and no meta state.
    boolean consumed = new FocusOnTouchListener().onTouch(second, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    System.out.println("after touch: focused " + second.hasFocus() + ", event consumed " + consumed);
  }

  public static void main(String[] args) {
    org.junit.runner.Result result = JUnitCore.runClasses(ViewsExample.class);
    result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
    System.out.println(result.wasSuccessful() ? "done" : "failed");
    // The process exits with 0 whatever the test result, so failures show only in the printed
    // text.
    System.exit(0);
  }
}
