/*
 * Connection backed by an Android SQLiteDatabase that opens lazily. Each query or version read
 * first calls ensureOpen, which opens the file from the Database info when no open handle exists.
 * close releases the handle and nulls it, so a later call reopens the file.
 */
package com.cyrarix.sdk.monitors.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;

import com.cyrarix.sdk.monitors.sqlite.model.Database;

public final class SQLiteDatabaseConnection extends DatabaseConnection {
    public final Database databaseInfo;
    public SQLiteDatabase sqliteDatabase;

    public SQLiteDatabaseConnection(Database databaseInfo) {
        this.databaseInfo = databaseInfo;
    }

    /**
     * openOrCreateDatabase creates a missing file rather than reporting it, and a null cursor
     * factory means default cursors.
     */
    public final synchronized void ensureOpen() {
        if (!isOpen()) {
            sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(
                    databaseInfo.file,
                    null
            );
        }
    }

    public final boolean isOpen() {
        // Reads the field once into a local so the null check and isOpen use the same reference,
        // since this method is not synchronized.
        SQLiteDatabase database = sqliteDatabase;
        return database != null && database.isOpen();
    }

    @Override
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        ensureOpen();
        return sqliteDatabase.rawQuery(sql, selectionArgs);
    }

    @Override
    public synchronized int getVersion() {
        ensureOpen();
        return sqliteDatabase.getVersion();
    }

    @Override
    public synchronized void close() {
        SQLiteClosable database = sqliteDatabase;
        if (database != null) {
            database.close();
            sqliteDatabase = null;
        }
    }
}
