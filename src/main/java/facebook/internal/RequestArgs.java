package facebook.internal;

import java.util.Arrays;
import java.util.HashMap;

/** Builds LevelPolicy's default classification; kind and flags say which shared holder this is. */
public final class RequestArgs {
  public final int kind;
  public final int flags;

  public RequestArgs(int kind, int flags) {
    this.kind = kind;
    this.flags = flags;
  }

  /**
   * The Graph API's documented error codes: 2, 4, 9, 17 and 341 are transient (level 3), 102 and 190
   * can be recovered by logging in again (level 1); any other error is level 2.
   */
  public LevelPolicy createDefault() {
    HashMap transientCodes = new HashMap();
    for (int code : Arrays.asList(2, 4, 9, 17, 341)) {
      transientCodes.put(code, null);
    }
    HashMap loginCodes = new HashMap();
    loginCodes.put(102, null);
    loginCodes.put(190, null);
    return new LevelPolicy(null, transientCodes, loginCodes, null, null, null);
  }
}
