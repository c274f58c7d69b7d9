package facebook.internal;

import android.os.Build;
import android.util.Log;

import app.graph.GraphSdk;

import safety.CrashShield;

import java.util.TreeSet;

/** Caches the result of a package query and warns when it stays empty on API 30+ targets. */
public abstract class VisibilityChecker {
  /** Runs the package query again when forced or when the cache is empty, and caches its result. */
  public final synchronized void refresh(boolean force) {
    // A forced refresh always queries; otherwise the cached set is reused unless it is null or
    // empty.
    if (force || this.cache == null || this.cache.isEmpty()) {
      this.cache = PackageQuery.query(this);
    }
    // The warning appears only in mode 2 with targetSdkVersion 30 or higher. It repeats on every
    // refresh that leaves the cache empty.
    if (this.cache == null || this.cache.isEmpty()) {
      switch (((AppVisibility) this).mode) {
        case 2:
          if (GraphSdk.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
            String tag;
            // While CrashShield reports PackageQuery as crashing, the tag stays null.
            if (!CrashShield.isCrashing(PackageQuery.class)) {
              try {
                tag = "W0.H";
              } catch (Throwable e) {
                CrashShield.handleThrowable(PackageQuery.class, e);
                tag = null;
              }
            } else {
              tag = null;
            }
            Log.w(tag, "Apps that target Android API 30+ (Android 11+) cannot call Facebook native apps unless the package visibility needs are declared. Please follow https://developers.facebook.com/docs/android/troubleshooting/#faq_267321845055988 to make the declaration.");
          }
          break;
        default:
          break;
      }
    }
  }

  public abstract String getKey();

  public final TreeSet getCache() {
    // An empty set never counts as cached, so each call on an empty cache queries again.
    if (cache == null || cache.isEmpty()) {
      refresh(false);
    }
    return cache;
  }

  private TreeSet cache;
}
