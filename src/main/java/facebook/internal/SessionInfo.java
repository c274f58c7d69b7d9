package facebook.internal;

import app.graph.GraphSdk;

/**
 * Holds an advertiser id and related values; the static methods give access to its fields.
 */
public final class SessionInfo {
  /**
   * Static accessors take the instance explicitly and do not null-check it, so a null info throws
   * NullPointerException.
   */
  public static final long getLastActive(SessionInfo info) {
    return info.lastActive;
  }

  public static final String getTag() {
    return TAG;
  }

  public static final void setAdvertiserId(SessionInfo info, String advertiserId) {
    info.advertiserId = advertiserId;
  }

  public static final void setUserAgent(SessionInfo info, String userAgent) {
    info.userAgent = userAgent;
  }

  public static final void setEndpoint(SessionInfo info, String endpoint) {
    info.endpoint = endpoint;
  }

  public static final void setLastActive(SessionInfo info, long lastActive) {
    info.lastActive = lastActive;
  }

  public static final void setEnabled(SessionInfo info, boolean enabled) {
    info.enabled = enabled;
  }

  /** Returns the advertiser id only while the SDK is initialized and advertiser-id collection is on. */
  public final String getAdvertiserId() {
    return GraphSdk.isInitialized() && GraphSdk.getAdvertiserIdCollectionEnabled() ? advertiserId : null;
  }

  /**
   * Public and non-final, so any code can replace it; it is null until assigned.
   */
  public static SessionInfo INSTANCE;

  /**
   * Unlike getAdvertiserId, these getters return the stored value whatever the SDK or platform state.
   */
  public final String getUserAgent() {
    return userAgent;
  }

  public final String getEndpoint() {
    return endpoint;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  /**
   * Computed once, when the class initializes.
   */
  private static final String TAG = SessionInfo.class.getCanonicalName();
  private String advertiserId;
  private String userAgent;
  private String endpoint;
  private long lastActive;
  private boolean enabled;

}
