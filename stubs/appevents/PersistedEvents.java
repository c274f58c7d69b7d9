// Stands for the Facebook SDK's persisted events: app events read back from disk, per (token, app) pair.
package appevents;

import java.util.HashMap;
import java.util.List;

public final class PersistedEvents extends HashMap<AccessTokenAppIdPair, List<AppEvent>> {
}
