/*
 * Keeps session metadata in a map guarded by this object's lock and pushes the whole map to the
 * server after each change. putMetadata and removeMetadata mutate the map and then queue a task on
 * the executor. When that task runs, it looks up the current session and sends a fresh snapshot
 * through MetadataClient, so each send carries the map as it stands at run time, not at the moment
 * of the change.
 */
package com.cyrarix.sdk.metadata;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.common.SessionProvider;
import com.cyrarix.sdk.session.SessionInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Supports a metadata of the current session
 */
public class MetadataUpdater implements MetadataProvider {

    public final Executor executor;
    public final MetadataClient client;
    public final SessionProvider sessionProvider;
    /**
     * The map passed in is mutated directly, so the caller shares it with this updater.
     */
    public final Map<String, String> metadata;

    public MetadataUpdater(Map<String, String> metadata,
                           Executor executor,
                           MetadataClient client,
                           SessionProvider sessionProvider) {
        this.metadata = metadata;
        this.executor = executor;
        this.client = client;
        this.sessionProvider = sessionProvider;
    }

    public synchronized void putMetadata(String key, String value) {
        metadata.put(key, value);
        scheduleUpdate();
    }

    public synchronized void removeMetadata(String key) {
        metadata.remove(key);
        scheduleUpdate();
    }

    @Override
    public synchronized Map<String, String> getMetadata() {
        // A read-only copy taken under the lock, so later puts don't show through it.
        return Collections.unmodifiableMap(new LinkedHashMap<>(metadata));
    }

    /**
     * Called while the lock is held; because Java locks are reentrant, a same-thread executor can
     * still call getMetadata.
     */
    public final void scheduleUpdate() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SessionInfo sessionInfo = sessionProvider.getSession();
                // Without a session the change is not sent now; it reaches the server only inside
                // the snapshot of a later send.
                if (sessionInfo != null) {
                    sendMetadata(sessionInfo);
                } else {
                    CyrarixLogger.e("Update Metadata is impossible because session does not exist");
                }
            }
        });
    }

    public final void sendMetadata(SessionInfo sessionInfo) {
        try {
            client.updateMetadata(sessionInfo.connectionToken, getMetadata());
        } catch (MetadataException e) {
            // Failures are logged and dropped; nothing retries.
            CyrarixLogger.d(e);
        }
    }
}
