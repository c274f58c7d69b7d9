package safety;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Remembers the classes that threw, so that their work is skipped from then on. */
public final class CrashShield {
  private static final Set<Class> CRASHING = Collections.synchronizedSet(new HashSet<>());

  private CrashShield() {
  }

  public static boolean isCrashing(Class owner) {
    return CRASHING.contains(owner);
  }

  public static void handleThrowable(Class owner, Throwable throwable) {
    CRASHING.add(owner);
    Log.w("CrashShield", owner.getName() + " is disabled after an error", throwable);
  }
}
