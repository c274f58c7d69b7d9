/*
 * Base for database connections. Subclasses supply raw queries, the version and closing, while
 * execQuery turns any cursor into column titles plus rows of strings. readColumn renders every
 * cell as text according to its SQLite storage type.
 */
package com.cyrarix.sdk.monitors.sqlite;

import android.database.Cursor;
import android.util.Base64;

import com.cyrarix.sdk.monitors.sqlite.model.SQLQueryResult;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseConnection {
    public abstract Cursor rawQuery(String sql, String[] selectionArgs);
    public abstract void close();
    public abstract int getVersion();

    /**
     * Reads all rows eagerly into memory and closes the cursor in finally, so the caller never
     * holds it and an exception during reading still closes it.
     */
    public SQLQueryResult execQuery(String sql, String[] params) {
        Cursor cursor = rawQuery(sql, params);
        try {
            int columnCount = cursor.getColumnCount();
            String[] columnTitles = new String[columnCount];

            for (int ii = 0; ii < cursor.getColumnCount(); ++ii) {
                columnTitles[ii] = cursor.getColumnName(ii);
            }

            List<String[]> queryData = new ArrayList<>(cursor.getCount());

            // moveToFirst returns false for an empty result, which leaves queryData empty while
            // the column titles are still returned.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String[] rowData = new String[columnCount];
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        rowData[i] = readColumn(cursor, i);
                    }
                    queryData.add(rowData);
                    cursor.moveToNext();
                }
            }

            return new SQLQueryResult(columnTitles, queryData);
        } finally {
            cursor.close();
        }
    }


    /**
     * A SQL NULL becomes the text "null", which cannot be told apart from a stored string "null".
     * An integer 42 becomes "42" and a float 1.5 becomes "1.5".
     */
    private String readColumn(Cursor cursor, int index) {
        int type = cursor.getType(index);
        switch (type) {
            case Cursor.FIELD_TYPE_NULL: {
                return "null";
            }
            case Cursor.FIELD_TYPE_INTEGER: {
                return Long.toString(cursor.getLong(index));
            }
            case Cursor.FIELD_TYPE_FLOAT: {
                return Double.toString(cursor.getDouble(index));
            }
            case Cursor.FIELD_TYPE_STRING: {
                return cursor.getString(index);
            }
            case Cursor.FIELD_TYPE_BLOB: {
                // Blobs are Base64-encoded, and Base64.DEFAULT inserts line breaks into long
                // output.
                return Base64.encodeToString(cursor.getBlob(index), Base64.DEFAULT);
            }
        }
        return "Unknown column type: " + type;
    }
}
