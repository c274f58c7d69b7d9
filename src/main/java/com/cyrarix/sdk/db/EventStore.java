/*
 * Thin facade over EventsDbHelper that passes each packet-store call straight through. hasPackets
 * is true when any row exists in the table, whatever its session.
 */
package com.cyrarix.sdk.db;

import java.util.List;

public final class EventStore {

    public final EventsDbHelper dbHelper;

    public EventStore(EventsDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void save(PacketRecord packetRecord) {
        dbHelper.insertPacket(packetRecord);
    }

    /**
     * Also removes the returned rows from the database, as EventsDbHelper.fetchPackets does.
     */
    public List<PacketRecord> fetchPackets(int sessionId) {
        return dbHelper.fetchPackets(sessionId);
    }

    public void attachSession(int sessionId) {
        dbHelper.attachSession(sessionId);
    }

    public boolean hasPackets() {
        return dbHelper.countPackets() > 0;
    }

    public void clear() {
        dbHelper.clearOldEvents();
    }
}
