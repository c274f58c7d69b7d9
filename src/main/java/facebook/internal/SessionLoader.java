package facebook.internal;

import android.content.Context;

/** Gives the cached session info while it is fresh, else loads a new one and caches it. */
public final class SessionLoader {
  static final long MAX_AGE_MS = 60 * 60 * 1000L;

  private SessionLoader() {
  }

  public static synchronized SessionInfo load(Context context) {
    SessionInfo cached = SessionInfo.INSTANCE;
    long now = System.currentTimeMillis();
    if (cached != null && now - SessionInfo.getLastActive(cached) < MAX_AGE_MS) {
      return cached;
    }
    SessionInfo info = new SessionInfo();
    SessionInfo.setLastActive(info, now);
    SessionInfo.INSTANCE = info;
    return info;
  }
}
