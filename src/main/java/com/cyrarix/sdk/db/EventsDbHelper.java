/*
 * Keeps outgoing packets in a SQLite table until they are read for sending. Packets are inserted
 * one at a time. attachSession moves rows with no session (id 0) to the current session and
 * deletes rows of any other session. fetchPackets reads one session's rows in startSequenceId
 * order, then deletes what it returned, so a row is normally handed out once. Upgrading from
 * schema version 1 drops and recreates the table, so its stored rows are lost.
 */
package com.cyrarix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrarix.sdk.core.util.CyrarixLogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Local SQLite buffer of outgoing packets, stored in the "cyrarix-events" database at schema
 * version 2.
 */
public final class EventsDbHelper extends SQLiteOpenHelper {

    /**
     * A database at version 1 goes through onUpgrade; onUpgrade leaves every other old version as
     * is.
     */
    public EventsDbHelper(Context context) {
        super(context, "cyrarix-events", null, 2);
    }

    /**
     * IF NOT EXISTS makes a repeated call a no-op rather than a SQL error. createdAt is written on
     * insert but never read back by this class.
     */
    public final void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS packets("
                + "startSequenceId INTEGER, "
                + "endSequenceId INTEGER, "
                + "createdAt INTEGER, "
                + "sessionId INTEGER, "
                + "realSize INTEGER, "
                + "compressionType INTEGER, "
                + "packet BLOB)");
    }

    /**
     * Returns at most 100 packets of one session, ordered by startSequenceId, and deletes them
     * from the table before returning.
     */
    public List<PacketRecord> fetchPackets(int sessionId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            List<PacketRecord> packets = new LinkedList<>();

            db = getWritableDatabase();
            // The 100-row limit caps a batch by count; the loop below also caps it by size.
            cursor = db.query("packets",
                    new String[]{"startSequenceId", "endSequenceId", "sessionId", "realSize", "compressionType", "packet"},
                    "sessionId=?",
                    new String[]{Integer.toString(sessionId)},
                    null,
                    null,
                    "startSequenceId",
                    Integer.toString(100));

            // Stop once about 1 MB of packet data has been read
            int totalSize = 0;
            // The size check runs before each row, so a batch can pass 1 MB by one packet. With
            // 600 KB rows, two are read (1.2 MB) and the third is not.
            while (totalSize < 1048576 && cursor.moveToNext()) {
                // Indexes follow the projection above, not the table's column order.
                // compressionType is stored as INTEGER and narrowed back to a byte.
                PacketRecord record = new PacketRecord(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getLong(3),
                        (byte) cursor.getInt(4),
                        cursor.getBlob(5));
                packets.add(record);
                // Counts the stored blob length, not realSize.
                totalSize += record.packet.length;
            }

            CyrarixLogger.d("EventsDbHelper -- Fetched %d events from local db", packets.size());

            // Deletes this session's rows with a startSequenceId up to the last fetched one, so
            // fetched packets are not returned again.
            if (!packets.isEmpty()) {
                // Rows were sorted ascending by startSequenceId, so every returned row is at or
                // below this one and is removed by the delete below.
                PacketRecord lastRecord = packets.get(packets.size() - 1);
                int deleteCount = db.delete(
                        "packets",
                        "sessionId=? AND startSequenceId <= ?",
                        new String[]{Integer.toString(sessionId), String.valueOf(lastRecord.startSequenceId)}
                );
                CyrarixLogger.d("EventsDbHelper -- Deleted %d events from local db", deleteCount);
            }
            return packets;
        } catch (Throwable e) {
            CyrarixLogger.e(e);
            return Collections.emptyList();
        } finally {
            // Only the cursor is closed here; the database handle stays with the helper.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the version-1 upgrade is handled: the old table is dropped and rebuilt without its
        // rows.
        if (oldVersion == 1) {
            db.execSQL("drop table if exists packets");
            createTable(db);
        }
    }

    public void insertPacket(PacketRecord record) {
        CyrarixLogger.d(
                "EventsDbHelper -- Write event: sequenceId %s sessionId %d",
                record.startSequenceId,
                record.sessionId);

        ContentValues values = new ContentValues();
        values.put("startSequenceId", record.startSequenceId);
        values.put("endSequenceId", record.endSequenceId);
        // createdAt comes from the wall clock at insert time, not from the record.
        values.put("createdAt", System.currentTimeMillis());
        values.put("sessionId", record.sessionId);
        values.put("realSize", record.realSize);
        values.put("compressionType", record.compressionType);
        values.put("packet", record.packet);

        SQLiteDatabase db = getWritableDatabase();
        db.insert("packets", null, values);
        // The next getWritableDatabase call reopens the database after this close.
        db.close();
    }

    public long countPackets() {
        // Counts all rows across every session.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "packets");
    }

    /**
     * Order matters: orphan rows (session 0) are first moved to sessionId, then every row not in
     * sessionId is deleted. Example: with rows in sessions 0, 3 and 5 and sessionId 5, only the
     * former session-0 rows and the session-5 rows remain.
     */
    public void attachSession(int sessionId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sessionId", sessionId);

        // Events stored without a session carry session id 0
        int rowsUpdated = db.update(
                "packets",
                cv,
                "sessionId = ?",
                new String[]{String.valueOf(0)});
        CyrarixLogger.d("EventsDbHelper -- Associated %d orphan events with session-%d", rowsUpdated, sessionId);

        int rowsDeleted = db.delete(
                "packets",
                "sessionId != ?",
                new String[]{String.valueOf(sessionId)});
        CyrarixLogger.d("EventsDbHelper -- Removed %d events from old sessions", rowsDeleted);
    }

    /**
     * Deletes every row regardless of session. Any error, including one while opening the
     * database, is only logged.
     */
    public void clearOldEvents() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            int deleted = db.delete("packets", null, null);
            CyrarixLogger.d("EventsDbHelper -- Dropped %d events from old sessions", deleted);
        } catch (Throwable ignored) {
            CyrarixLogger.d("Handle error during clearing old events");
        }
    }
}
