/*
 * Runs AppVisibility under Robolectric after initialising GraphSdk. One test installs a fake
 * content provider under the checker's key and expects refresh to read its version rows into the
 * cache. The other needs a target SDK of 30 or more and expects an empty cache to log one API 30+
 * warning for AppVisibility(2) and none for AppVisibility(1).
 */
package facebook.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import app.graph.GraphSdk;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VisibilityCheckerTest {
  /** The installed app's side: answers the versions it speaks. */
  public static class VersionsProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the uri, projection and selection and always returns the same two rows in a single
     * version column.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
      cursor.addRow(new Object[] {20170411});
      cursor.addRow(new Object[] {20161017});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Before
  public void setUp() {
    GraphSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    // Clearing the log here makes warnings() count only what the current test logs.
    ShadowLog.clear();
  }

  /**
   * Counts WARN entries whose message mentions API 30+.
   */
  private static long warnings() {
    return ShadowLog.getLogs().stream().filter(log -> log.type == Log.WARN && log.msg.contains("API 30+")).count();
  }

  @Test
  public void refreshReadsTheInstalledAppsVersions() {
    AppVisibility checker = new AppVisibility(2);
    // The cache is read before any provider exists and is empty; the provider is only installed
    // afterwards, so the final assertion shows that refresh(true) reads again.
    assertTrue(checker.getCache().isEmpty());
    ProviderInfo info = new ProviderInfo();
    // The authority is the checker's key plus .provider and the package name is the key itself, so
    // the checker finds this provider there.
    info.authority = checker.getKey() + ".provider";
    info.packageName = checker.getKey();
    info.name = VersionsProvider.class.getName();
    Robolectric.buildContentProvider(VersionsProvider.class).create(info);
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
    checker.refresh(true);
    assertEquals(new TreeSet(Arrays.asList(20161017, 20170411)), checker.getCache());
  }

  @Test
  public void emptyVersionsWarnForTheMainAppOnly() {
    // The warning test depends on the application's targetSdkVersion being at least 30.
    assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 30);
    assertTrue(new AppVisibility(2).getCache().isEmpty());
    // Reading the cache of AppVisibility(2) with no provider installed logs exactly one warning;
    // refreshing AppVisibility(1) adds none.
    assertEquals(1, warnings());
    new AppVisibility(1).refresh(true);
    assertEquals(1, warnings());
  }
}
