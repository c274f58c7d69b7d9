package facebook.internal;

/** One Facebook app that the SDK can call; mode 2 is the main app, any other mode Messenger. */
public final class AppVisibility extends VisibilityChecker {
  public static final String MAIN_APP = "com.facebook.katana";
  public static final String MESSENGER = "com.facebook.orca";

  public final int mode;

  public AppVisibility(int mode) {
    this.mode = mode;
  }

  @Override
  public String getKey() {
    return mode == 2 ? MAIN_APP : MESSENGER;
  }
}
