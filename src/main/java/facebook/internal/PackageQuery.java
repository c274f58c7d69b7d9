package facebook.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import app.graph.GraphSdk;

import java.util.TreeSet;

/** Asks an installed app, through its content provider, which protocol versions it speaks. */
public final class PackageQuery {
  private PackageQuery() {
  }

  /** The versions the app named by the checker's key reports; empty when it is absent or silent. */
  public static TreeSet query(VisibilityChecker checker) {
    TreeSet versions = new TreeSet();
    Context context = GraphSdk.getApplicationContext();
    String authority = checker.getKey() + ".provider";
    ProviderInfo provider = context.getPackageManager().resolveContentProvider(authority, 0);
    if (provider == null) {
      return versions;
    }
    ContentResolver resolver = context.getContentResolver();
    Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/versions");
    try (Cursor cursor = resolver.query(uri, new String[] {"version"}, null, null, null)) {
      while (cursor != null && cursor.moveToNext()) {
        versions.add(cursor.getInt(0));
      }
    } catch (RuntimeException e) {
      // A provider that fails to answer counts as reporting no versions.
    }
    return versions;
  }
}
