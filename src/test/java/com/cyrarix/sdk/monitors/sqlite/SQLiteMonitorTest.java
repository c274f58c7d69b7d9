/*
 * Exercises SQLiteMonitor through a MonitorHarness on a real app database created in setUp. The
 * database is app.db with a users table of two rows and version 3, placed beside two files that
 * are not databases. The monitor names each database by the SHA-1 of its absolute path. Tests list
 * databases, run queries and changes through "sqlite.exec-query", check the error replies, and
 * check that one connection is kept per database. The last test checks that a query passed to
 * EventHub reaches the harness as a "query-log" event only until stop().
 */
package com.cyrarix.sdk.monitors.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.sqlite.model.SqlQuery;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SQLiteMonitorTest {
    private final SQLiteMonitor monitor = new SQLiteMonitor();
    private MonitorHarness frontend;
    private File dbFile;
    private String dbId;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 and a null cursor factory. The bob row's photo is the single byte 0x01, and the
        // version is 3. The database is closed so that the monitor opens its own connection.
        SQLiteDatabase db = app.openOrCreateDatabase("app.db", 0, null);
        db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, name TEXT, photo BLOB)");
        db.execSQL("INSERT INTO users (name, photo) VALUES ('ann', NULL), ('bob', x'01')");
        db.setVersion(3);
        db.close();
        dbFile = app.getDatabasePath("app.db");
        // A journal file and a plain file are placed beside the database. Neither may appear among
        // the listed databases.
        new File(dbFile.getParent(), "app.db-journal").createNewFile();
        new File(dbFile.getParent(), "cyrarix-events").createNewFile();
        // The expected id is the SHA-1 of the absolute path, written as 40 lowercase hex digits;
        // %040x keeps any leading zeros.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(dbFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
        dbId = String.format("%040x", new BigInteger(1, sha1));
        frontend = new MonitorHarness(app, monitor);
    }

    @After
    public void tearDown() {
        monitor.stop();
    }

    private JsonNode query(String database, String sql) throws Exception {
        // The SQL is pasted into the JSON string unescaped, so queries passed here must not
        // contain double quotes or backslashes.
        return frontend.request("sqlite.exec-query", "{\"database\":\"" + database + "\",\"query\":\"" + sql + "\"}");
    }

    @Test
    public void getDatabasesListsTheAppDatabasesOnly() throws Exception {
        JsonNode databases = frontend.request("sqlite.get-databases", "{}").get("data").get("databases");

        assertEquals(1, databases.size());
        assertEquals("app.db", databases.get(0).get("name").asText());
        assertEquals(dbId, databases.get(0).get("id").asText());
        assertEquals(dbFile.getPath(), databases.get(0).get("path").asText());
    }

    @Test
    public void execQueryAnswersColumnsRowsAndVersion() throws Exception {
        JsonNode data = query(dbId, "SELECT * FROM users ORDER BY id").get("data");

        assertEquals(3, data.get("databaseVersion").asInt());
        assertEquals("[\"id\",\"name\",\"photo\"]", data.get("columns").toString());
        // Every cell comes back as a string. A NULL becomes "null" and a blob becomes Base64 with
        // a trailing newline, so 0x01 is "AQ==\n".
        assertEquals("[[\"1\",\"ann\",\"null\"],[\"2\",\"bob\",\"AQ==\\n\"]]", data.get("rows").toString());
    }

    @Test
    public void execQueryRunsChanges() throws Exception {
        // INSERT and UPDATE go through the same request as SELECT, and the final SELECT shows both
        // changes.
        assertTrue(query(dbId, "INSERT INTO users (name) VALUES ('cy')").get("success").asBoolean());
        query(dbId, "UPDATE users SET name = 'al' WHERE id = 1");

        assertEquals("[[\"al\"],[\"bob\"],[\"cy\"]]", query(dbId, "SELECT name FROM users ORDER BY id").get("data").get("rows").toString());
    }

    @Test
    public void execQueryErrors() throws Exception {
        JsonNode unknown = query("nope", "SELECT 1");
        assertFalse(unknown.get("success").asBoolean());
        // An id that matches no listed database gives this fixed text. A bad statement passes on
        // SQLite's own message, which contains "syntax error".
        assertEquals("Database is not found", unknown.get("error").asText());

        JsonNode bad = query(dbId, "SELEC oops");
        assertFalse(bad.get("success").asBoolean());
        assertTrue(bad.get("error").asText().contains("syntax error"));
    }

    @Test
    public void rescansKeepOneConnectionPerDatabase() throws Exception {
        // Listing the databases twice, with a query after each listing, must still leave exactly
        // one entry in connections.
        frontend.request("sqlite.get-databases", "{}");
        query(dbId, "SELECT 1");
        frontend.request("sqlite.get-databases", "{}");
        query(dbId, "SELECT 1");

        assertEquals(1, monitor.connections.size());
    }

    @Test
    public void queryLogReachesTheFrontendUntilStopped() throws Exception {
        // The event names the database by path. It arrives with the path turned into the id, the
        // bound arguments as a JSON array, and the duration 7 unchanged.
        EventHub.getInstance().dispatch(dbFile.getAbsolutePath(), new SqlQuery("SELECT * FROM users WHERE id = ?", new Object[]{1}), 7);

        JsonNode event = frontend.next();
        assertEquals("query-log", event.get("id").asText());
        assertEquals("sqlite", event.get("monitor").asText());
        assertEquals("{\"database\":\"" + dbId + "\",\"query\":{\"sql\":\"SELECT * FROM users WHERE id = ?\",\"args\":[1]},\"duration\":7}",
                event.get("payload").toString());

        monitor.stop();
        // Once the monitor is stopped, the same dispatch sends nothing.
        EventHub.getInstance().dispatch(dbFile.getAbsolutePath(), new SqlQuery("SELECT 1", null), 1);
        assertTrue(frontend.sent.isEmpty());
    }
}
