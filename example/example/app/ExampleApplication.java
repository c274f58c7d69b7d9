package example.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyrarix.sdk.CyraRix;
import com.cyrarix.sdk.instrumentation.CyraRixOkHttp3Interceptor;
import com.cyrarix.sdk.instrumentation.OkHttp3EventListener;
import com.cyrarix.sdk.monitors.commands.CommandCallback;
import com.cyrarix.sdk.monitors.commands.Responder;
import com.cyrarix.sdk.monitors.commands.annotations.Argument;
import com.cyrarix.sdk.monitors.commands.annotations.Command;
import com.cyrarix.sdk.monitors.events.CustomEvents;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The host app: starts the SDK with the default monitors against the API host named by the
 * CYRARIX_API_HOST system property (default http://localhost:8555), and makes files, preferences,
 * a database, HTTP calls and custom events so that each monitor has something to show. Two debug commands of its
 * own, category "example": "fetch" (an HTTP call) and "crash" (an uncaught exception).
 */
public class ExampleApplication extends Application {
    static final String TAG = "ExampleApp";

    String apiHost;
    CyraRix cyraRix;
    final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new CyraRixOkHttp3Interceptor())
            .eventListenerFactory(OkHttp3EventListener.FACTORY)
            .build();

    @Command(value = "fetch", category = "example")
    public static class Fetch {
        @Argument(isRequired = false)
        String path;
    }

    @Command(value = "crash", category = "example")
    public static class Crash {
        @Argument(isRequired = false)
        String message;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apiHost = System.getProperty("CYRARIX_API_HOST", "http://localhost:8555");
        if (System.getProperty("CYRARIX_REPORT_URL") == null) {
            System.setProperty("CYRARIX_REPORT_URL", apiHost + "/api/1/store/");
        }
        makeData();

        cyraRix = CyraRix.build(this)
                .withDefaultMonitors()
                // Added even before the user allows location, so that the frontend can ask for it
                // (location-monitor.force-permissions).
                .addLocationMonitor()
                .addMetadata("CYRARIX_API_HOST", apiHost)
                .addMetadata("user", "ada")
                .run("example-key");
        cyraRix.setSessionUrlListener(url -> System.out.println("session URL: " + url));
        cyraRix.commands().register(Fetch.class, (CommandCallback<Fetch>) (command, responder) -> {
            try {
                responder.ok(fetch(command.path != null ? command.path : "/hello"));
            } catch (IOException e) {
                responder.error(e);
            }
        });
        cyraRix.commands().register(Crash.class, (CommandCallback<Crash>) this::crash);
        Log.i(TAG, "started; API host " + apiHost);
    }

    /** Files, shared preferences and a database for the file-system, preferences and SQLite jobs. */
    void makeData() {
        File notes = new File(getFilesDir(), "notes");
        notes.mkdirs();
        try (FileWriter writer = new FileWriter(new File(notes, "hello.txt"))) {
            writer.write("Hello from the example app\n");
        } catch (IOException e) {
            Log.e(TAG, "cannot write notes", e);
        }
        SharedPreferences prefs = getSharedPreferences("example_prefs", MODE_PRIVATE);
        prefs.edit()
                .putString("user", "ada")
                .putInt("launches", prefs.getInt("launches", 0) + 1)
                .putBoolean("dark_mode", true)
                .commit();
        SQLiteDatabase db = openOrCreateDatabase("example.db", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (id INTEGER PRIMARY KEY, text TEXT)");
        db.execSQL("INSERT INTO notes (text) VALUES (?)", new Object[]{"written at start"});
        db.close();
    }

    /**
     * An HTTP GET to the API host, seen by the HTTP monitor through the interceptor and listener;
     * its outcome is also sent as a custom event.
     */
    String fetch(String path) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(apiHost + path).build()).execute()) {
            Log.i(TAG, "GET " + path + " -> " + response.code());
            Map<String, Object> payload = new HashMap<>();
            payload.put("path", path);
            payload.put("code", response.code());
            CustomEvents.send("fetch", "example", payload);
            return "HTTP " + response.code();
        }
    }

    /**
     * The exception is made inside the command, so its stack passes through the SDK (the crash
     * handler reports only those), and is thrown uncaught on a thread of its own.
     */
    void crash(Crash command, Responder responder) {
        final IllegalStateException crash = new IllegalStateException(
                command.message != null ? command.message : "crash command");
        responder.ok("crashing");
        new Thread(() -> {
            throw crash;
        }, "example-crash").start();
    }
}
