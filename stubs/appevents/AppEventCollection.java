// Stands for the Facebook SDK's per-pair event state: the events waiting to be sent for one (token, app)
// pair, with the attribution info and anonymous device id they will be sent with.
package appevents;

import facebook.internal.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppEventCollection {
    public final SessionInfo session;
    public final String anonymousId;
    private final List<AppEvent> events = new ArrayList<>();

    public AppEventCollection(SessionInfo session, String anonymousId) {
        this.session = session;
        this.anonymousId = anonymousId;
    }

    public synchronized void add(AppEvent event) {
        events.add(event);
    }

    public synchronized int size() {
        return events.size();
    }
}
