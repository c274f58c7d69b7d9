package com.cyrarix.sdk.monitors.http;

import com.cyrarix.sdk.tracking.HttpEventListener;

/**
 * Reports requests and responses for one tag to a single listener, which
 * HttpMonitorObserver.getTracker sets to its shared broadcaster; with no listener set, track calls
 * do nothing.
 */
public final class HttpTracker {

    public final String tag;
    /**
     * Null until setObserver is called; events tracked before then are dropped, not queued.
     */
    public HttpEventListener observer;

    public HttpTracker(String tag) {
        this.tag = tag;
    }

    public void track(HttpRequest httpRequest) {
        if (observer != null) {
            observer.onRequest(tag, httpRequest);
        }
    }

    public void track(HttpResponse httpResponse) {
        if (observer != null) {
            observer.onResponse(tag, httpResponse);
        }
    }

    public void setObserver(HttpEventListener observer) {
        this.observer = observer;
    }

    public static HttpTracker create(String tag) {
        return new HttpTracker(tag);
    }

    /**
     * Trackers are equal when both tag and listener match, so two trackers with the same tag wired
     * to the same broadcaster compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpTracker that = (HttpTracker) o;

        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        return observer != null ? observer.equals(that.observer) : that.observer == null;

    }

    @Override
    public int hashCode() {
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + (observer != null ? observer.hashCode() : 0);
        return result;
    }
}
