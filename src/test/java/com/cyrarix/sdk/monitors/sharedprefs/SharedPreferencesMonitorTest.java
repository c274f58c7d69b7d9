/*
 * Drives SharedPreferencesMonitor through a MonitorHarness against two Robolectric preference
 * files. setUp writes "settings", which holds one value of each of six types, and "other", which
 * holds one string. Each test calls start() to build the monitor, using a source factory that
 * chooses which files are visible and a filter that may drop entries. Tests send "shared-prefs.*"
 * requests and compare the reply JSON as exact strings, so field order matters. They also edit the
 * files directly and expect the "update-value", "remove-value" or "content-updated" events that
 * follow.
 */
package com.cyrarix.sdk.monitors.sharedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.monitors.sharedprefs.source.SharedPreferencesSourceFactory;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can check what the monitor wrote into the file.
     */
    private SharedPreferences settings;
    /**
     * Replaced on each start(). tearDown stops only the last one, so a test that starts twice
     * stops the first itself.
     */
    private SharedPreferencesMonitor monitor;
    private MonitorHarness harness;

    @Before
    public void setUp() {
        settings = prefs("settings");
        // commit() writes synchronously, so both files exist before any monitor starts. 1L << 40
        // does not fit in an int and is stored as a LONG.
        settings.edit().putBoolean("b", true).putFloat("f", 1.5f).putInt("i", 7).putLong("l", 1L << 40)
                .putString("s", "text").putStringSet("set", new HashSet<>(Arrays.asList("x"))).commit();
        prefs("other").edit().putString("s", "o").commit();
    }

    @After
    public void tearDown() {
        // Null when the test never called start().
        if (monitor != null) {
            monitor.stop();
        }
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A new monitor and harness on each call; the previous harness is dropped.
     */
    private void start(SharedPreferencesSourceFactory factory, SharedPreferencesMonitor.Filter filter) {
        monitor = new SharedPreferencesMonitor(factory, filter);
        harness = new MonitorHarness(context, monitor);
    }

    private void start() {
        // Shows every file and uses the monitor's default filter.
        start(SharedPreferencesSourceFactory.all(), new SharedPreferencesMonitor.DefaultFilter());
    }

    /**
     * Linear search of a file's "preferences" array by key. Returns null when the key is absent,
     * which tests use to check that an entry was dropped.
     */
    private static JsonNode value(JsonNode file, String key) {
        for (JsonNode entry : file.get("preferences")) {
            if (entry.get("key").asText().equals(key)) {
                return entry.get("value");
            }
        }
        return null;
    }

    /**
     * Finds a file entry by "fileName". Returns null when the file is not listed.
     */
    private static JsonNode file(JsonNode files, String name) {
        for (JsonNode file : files) {
            if (file.get("fileName").asText().equals(name)) {
                return file;
            }
        }
        return null;
    }

    @Test
    public void getFilesListsEveryFileWithTypedValues() throws Exception {
        start();
        JsonNode reply = harness.reply("shared-prefs.get-files", "{}");
        assertTrue(reply.get("success").asBoolean());
        JsonNode files = reply.get("data").get("files");
        // Only the two files from setUp exist, so exactly two are listed.
        assertEquals(2, files.size());
        JsonNode settingsFile = file(files, "settings");
        assertEquals("{\"type\":\"BOOLEAN\",\"data\":true}", value(settingsFile, "b").toString());
        assertEquals("{\"type\":\"FLOAT\",\"data\":1.5}", value(settingsFile, "f").toString());
        assertEquals("{\"type\":\"INTEGER\",\"data\":7}", value(settingsFile, "i").toString());
        // 1L << 40 is 1099511627776 and is tagged LONG rather than INTEGER.
        assertEquals("{\"type\":\"LONG\",\"data\":1099511627776}", value(settingsFile, "l").toString());
        assertEquals("{\"type\":\"STRING\",\"data\":\"text\"}", value(settingsFile, "s").toString());
        assertEquals("{\"type\":\"STRING_SET\",\"data\":[\"x\"]}", value(settingsFile, "set").toString());
    }

    @Test
    public void getContentAnswersOneFileAndRefusesAnUnknownOne() throws Exception {
        start();
        JsonNode data = harness.reply("shared-prefs.get-content", "{\"fileName\":\"other\"}").get("data");
        assertEquals("{\"fileName\":\"other\",\"preferences\":[{\"key\":\"s\",\"value\":{\"type\":\"STRING\",\"data\":\"o\"}}]}",
                data.toString());
        JsonNode missing = harness.reply("shared-prefs.get-content", "{\"fileName\":\"nope\"}");
        assertFalse(missing.get("success").asBoolean());
        // An unknown file gives success false with this exact error text.
        assertEquals("Preferences file nope is not found", missing.get("error").asText());
    }

    @Test
    public void getValueAnswersTheValueAndAMissingKeyIsAnError() throws Exception {
        start();
        JsonNode reply = harness.reply("shared-prefs.get-value", "{\"fileName\":\"settings\",\"key\":\"i\"}");
        assertEquals("{\"fileName\":\"settings\",\"key\":\"i\",\"value\":{\"type\":\"INTEGER\",\"data\":7}}",
                reply.get("data").toString());
        JsonNode missing = harness.reply("shared-prefs.get-value", "{\"fileName\":\"settings\",\"key\":\"x\"}");
        assertFalse(missing.get("success").asBoolean());
        assertEquals("Preference does not contain x key", missing.get("error").asText());
    }

    @Test
    public void setValueWritesEachType() throws Exception {
        start();
        // Each data value is a JSON literal. The STRING_SET case repeats "a" on purpose.
        String[][] cases = {
                {"BOOLEAN", "false"}, {"FLOAT", "2.25"}, {"INTEGER", "3"}, {"LONG", "5"},
                {"STRING", "\"v\""}, {"STRING_SET", "[\"a\",\"b\",\"a\"]"}};
        for (String[] c : cases) {
            // Each type writes its own key "k" + type, so none of the cases overwrites another.
            String json = "{\"fileName\":\"settings\",\"key\":\"k" + c[0] + "\",\"value\":{\"type\":\"" + c[0] + "\",\"data\":" + c[1] + "}}";
            JsonNode reply = harness.reply("shared-prefs.set-value", json);
            // The reply repeats the request exactly, including the duplicate "a", while the file
            // stores the set {a, b}.
            assertEquals(json, reply.get("data").toString());
        }
        assertEquals(false, settings.getBoolean("kBOOLEAN", true));
        assertEquals(2.25f, settings.getFloat("kFLOAT", 0), 0);
        assertEquals(3, settings.getInt("kINTEGER", 0));
        assertEquals(5L, settings.getLong("kLONG", 0));
        assertEquals("v", settings.getString("kSTRING", null));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), settings.getStringSet("kSTRING_SET", null));
    }

    @Test
    public void setValueWithDataOfAnotherTypeIsAnError() throws Exception {
        start();
        // The string "abc" matches none of these four types. Key "i" still holds 7 afterwards, so
        // a rejected request writes nothing.
        for (String type : new String[]{"BOOLEAN", "INTEGER", "FLOAT", "STRING_SET"}) {
            JsonNode reply = harness.reply("shared-prefs.set-value",
                    "{\"fileName\":\"settings\",\"key\":\"i\",\"value\":{\"type\":\"" + type + "\",\"data\":\"abc\"}}");
            assertFalse(reply.get("success").asBoolean());
            assertEquals("Value type does not match given in request", reply.get("error").asText());
        }
        assertEquals(7, settings.getInt("i", 0));
    }

    @Test
    public void deleteValueAndCleanFileEditTheFile() throws Exception {
        start();
        // delete-value removes only the named key, and "i" survives it. clean-file then empties
        // the whole file, and both replies repeat the request.
        assertEquals("{\"fileName\":\"settings\",\"key\":\"s\"}",
                harness.reply("shared-prefs.delete-value", "{\"fileName\":\"settings\",\"key\":\"s\"}").get("data").toString());
        assertFalse(settings.contains("s"));
        assertTrue(settings.contains("i"));
        assertEquals("{\"fileName\":\"settings\"}",
                harness.reply("shared-prefs.clean-file", "{\"fileName\":\"settings\"}").get("data").toString());
        assertTrue(settings.getAll().isEmpty());
    }

    @Test
    public void deleteFileRemovesItAndRefusesAnExcludedOne() throws Exception {
        // excludeFiles("other") hides "other". Deleting "settings" empties it, while deleting
        // "other" is refused and leaves its "s" untouched.
        start(SharedPreferencesSourceFactory.excludeFiles("other"), new SharedPreferencesMonitor.DefaultFilter());
        assertEquals("{\"fileName\":\"settings\"}",
                harness.reply("shared-prefs.delete-file", "{\"fileName\":\"settings\"}").get("data").toString());
        assertTrue(prefs("settings").getAll().isEmpty());
        JsonNode excluded = harness.reply("shared-prefs.delete-file", "{\"fileName\":\"other\"}");
        assertFalse(excluded.get("success").asBoolean());
        assertEquals("o", prefs("other").getString("s", null));
    }

    @Test
    public void appChangesSendUpdateAndRemoveEvents() throws Exception {
        start();
        // The change comes from the app's own apply(), not from a request. It still produces an
        // "update-value" event tagged with the monitor "shared-prefs" and the new typed value.
        // Removing a key produces "remove-value", which carries no value.
        settings.edit().putInt("i", 8).apply();
        JsonNode update = harness.event("update-value");
        assertEquals("shared-prefs", update.get("monitor").asText());
        assertEquals("{\"fileName\":\"settings\",\"key\":\"i\",\"value\":{\"type\":\"INTEGER\",\"data\":8}}",
                update.get("payload").toString());
        settings.edit().remove("s").apply();
        assertEquals("{\"fileName\":\"settings\",\"key\":\"s\"}", harness.event("remove-value").get("payload").toString());
    }

    @Test
    public void addedAndRemovedFilesSendContentUpdated() throws Exception {
        start();
        // Creating a new file sends "content-updated" with the whole file list. Deleting it sends
        // the list again, back to the two files from setUp.
        prefs("added").edit().putInt("n", 1).commit();
        JsonNode files = harness.event("content-updated").get("payload").get("files");
        assertEquals("{\"type\":\"INTEGER\",\"data\":1}", value(file(files, "added"), "n").toString());
        context.deleteSharedPreferences("added");
        files = harness.event("content-updated").get("payload").get("files");
        assertEquals(null, file(files, "added"));
        assertEquals(2, files.size());
    }

    @Test
    public void factoryChoosesTheFilesShown() throws Exception {
        // only("other") shows a single file. The first monitor is stopped here, because the next
        // start() replaces the field that tearDown uses.
        start(SharedPreferencesSourceFactory.only("other"), new SharedPreferencesMonitor.DefaultFilter());
        JsonNode files = harness.reply("shared-prefs.get-files", "{}").get("data").get("files");
        assertEquals(1, files.size());
        assertEquals("other", files.get(0).get("fileName").asText());
        monitor.stop();

        start(SharedPreferencesSourceFactory.excludeFiles("other"), new SharedPreferencesMonitor.DefaultFilter());
        files = harness.reply("shared-prefs.get-files", "{}").get("data").get("files");
        assertEquals(1, files.size());
        assertEquals("settings", files.get(0).get("fileName").asText());
    }

    @Test
    public void filterDropsEntriesFromFilesValuesAndEvents() throws Exception {
        // Returning null from the filter drops an entry, and any other entry passes unchanged.
        // With "s" dropped, the six entries of "settings" leave five, and get-value for "s" fails.
        start(SharedPreferencesSourceFactory.all(), (fileName, entry) -> entry.key.equals("s") ? null : entry);
        JsonNode content = harness.reply("shared-prefs.get-content", "{\"fileName\":\"settings\"}").get("data");
        assertEquals(null, value(content, "s"));
        assertEquals(5, content.get("preferences").size());
        assertFalse(harness.reply("shared-prefs.get-value", "{\"fileName\":\"settings\",\"key\":\"s\"}").get("success").asBoolean());
        // One apply() changes both "s" and "i", but only "i" produces an event. The loop then
        // checks that no "update-value" envelope is left in sent.
        settings.edit().putString("s", "hidden").putInt("i", 9).apply();
        assertEquals("i", harness.event("update-value").get("payload").get("key").asText());
        for (Envelope env : harness.sent) {
            assertFalse(env instanceof Envelope.ChannelEvent && ((Envelope.ChannelEvent) env).name.equals("update-value"));
        }
    }
}
