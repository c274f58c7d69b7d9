/*
 * Monitor with id "sqlite" that answers two requests, listing the app's databases and running SQL
 * on one of them, and forwards query log events from EventHub while started. setup registers the
 * handlers. A list request rescans the context's databases and caches them keyed by a SHA-1 hex of
 * each absolute path. A query request looks the id up in that cache, scanning once if it is empty,
 * and reuses one connection per Database. start registers the event listener, while stop closes
 * and drops all connections and unregisters it.
 */
package com.cyrarix.sdk.monitors.sqlite;


import android.content.Context;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.dbmodel.DatabaseListResponse;
import com.cyrarix.sdk.dbmodel.SqlQueryResponse;
import com.cyrarix.sdk.monitors.sqlite.model.Database;
import com.cyrarix.sdk.monitors.sqlite.model.SQLQueryResult;
import com.cyrarix.sdk.querylog.QueryLogEvent;
import com.cyrarix.sdk.sqlite.model.DatabaseInfo;
import com.cyrarix.sdk.sqlite.model.SqlQuery;
import com.cyrarix.sdk.sqlite.request.ExecQueryRequest;
import com.cyrarix.sdk.sqlite.request.GetDatabasesRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import okio.ByteString;

public final class SQLiteMonitor extends Monitor {

    /**
     * Matches whole names that start with "cyrarix-events". scanDatabases skips these, so they
     * are never listed or queryable.
     */
    public static final Pattern cyrarixEventsPattern = Pattern.compile("cyrarix-events(.)*");

    /**
     * Last scan result keyed by id. It is null until the first scan and is replaced on each list
     * request.
     */
    public final AtomicReference<Map<String, Database>> databaseCache = new AtomicReference<>();

    /**
     * Keyed by Database, so reuse relies on Database equality and hashing.
     */
    public final Map<Database, DatabaseConnection> connections = new ConcurrentHashMap<>();

    public final DatabaseFinder databaseFinder;
    public final DatabaseConnectionFactory connectionFactory;

    /**
     * Turns the event path into the same SHA-1 id used for database lookup, so a log event matches
     * a listed database when the path is its absolute file path.
     */
    public final EventHub.Listener eventListener = new EventHub.Listener() {
        @Override
        public void onEvent(String path, SqlQuery query, long executionTimeMs) {
            String id = computeId(path);
            QueryLogEvent event = new QueryLogEvent(id, query, executionTimeMs);
            sendEvent(event);
        }
    };

    public SQLiteMonitor() {
        this(new DefaultDatabaseConnectionFactory());
    }

    public SQLiteMonitor(DatabaseConnectionFactory connectionFactory) {
        this(new DefaultDatabaseFinder(), connectionFactory);
    }

    public SQLiteMonitor(
            DatabaseFinder databaseFinder,
            DatabaseConnectionFactory connectionFactory) {
        this.databaseFinder = databaseFinder;
        this.connectionFactory = connectionFactory;
    }

    @Override
    public String getId() {
        return "sqlite";
    }

    @Override
    public void setup() {
        on(GetDatabasesRequest.class, new AnsRequestHandler<GetDatabasesRequest, DatabaseListResponse>() {
            @Override
            public void handle(int requestId, GetDatabasesRequest request, AnsRequestResponder responder) {
                // Each list request rescans, so added or deleted databases show up, and the fresh
                // map replaces the cache that query requests use.
                Map<String, Database> databases = scanDatabases();
                databaseCache.set(databases);
                responder.respond(new DatabaseListResponse(toSummaries(databases)));
            }
        });
        on(ExecQueryRequest.class, new AnsRequestHandler<ExecQueryRequest, SqlQueryResponse>() {
            @Override
            public void handle(int requestId, ExecQueryRequest request, AnsRequestResponder responder) {
                Database database = findDatabase(request.database);
                // Ids missing from the cache get an error reply instead of a result.
                if (database == null) {
                    responder.error("Database is not found");
                    return;
                }
                DatabaseConnection connection = openConnection(database);
                // The query text runs with no bound arguments, and any exception from SQLite
                // propagates out of the handler.
                SQLQueryResult sqlQueryResult = connection.execQuery(
                        request.query,
                        null
                );
                // The version is read after the query, on the same cached connection.
                responder.respond(new SqlQueryResponse(
                        connection.getVersion(),
                        sqlQueryResult
                ));
            }
        });
    }

    @Override
    public void start() {
        EventHub.getInstance().register(eventListener);
    }

    @Override
    public void stop() {
        // Connections are closed before the map is cleared, so a later query opens a fresh one
        // through openConnection.
        for (DatabaseConnection connection : connections.values()) {
            connection.close();
        }
        connections.clear();
        EventHub.getInstance().unregister(eventListener);
    }

    public static String computeId(String path) {
        return sha1Hash(path);
    }

    public static String sha1Hash(String path) {
        // Hashes the UTF-8 bytes of the path with SHA-1 and returns 40 lowercase hex characters.
        return ByteString.encodeUtf8(path).sha1().hex();
    }

    public final Map<String, Database> scanDatabases() {
        return databaseFinder.findDatabases(getContext(), new DatabaseNameFilter() {
            @Override
            public boolean accept(String databaseName) {
                // Excludes names that match cyrarixEventsPattern as a whole, so those databases
                // are never listed or queryable.
                return !getDatabasePattern().matcher(databaseName).matches();
            }
        });
    }

    public final List<DatabaseInfo> toSummaries(Map<String, Database> databases) {
        List<DatabaseInfo> info = new ArrayList<>(databases.size());
        for (Map.Entry<String, Database> entry : databases.entrySet()) {
            info.add(new DatabaseInfo(entry.getKey(), entry.getValue()));
        }
        return info;
    }

    /**
     * Scans only when no list request has filled the cache yet, and stores that result for later
     * lookups.
     */
    public final Database findDatabase(String id) {
        Map<String, Database> databases = databaseCache.get();
        if (databases == null) {
            databases = scanDatabases();
            databaseCache.set(databases);
        }
        return databases.get(id);
    }

    /**
     * Synchronized so two requests for the same database cannot both create and store a
     * connection. The ConcurrentHashMap alone would not prevent that check-then-put race.
     */
    public final synchronized DatabaseConnection openConnection(Database database) {
        DatabaseConnection connection = connections.get(database);
        if (connection == null) {
            connection = connectionFactory.createDatabaseConnection(database);
            connections.put(database, connection);
        }
        return connection;
    }

    public interface DatabaseFinder {
        Map<String, Database> findDatabases(Context context, DatabaseNameFilter filter);
    }

    public static final class DefaultDatabaseFinder implements DatabaseFinder {
        /**
         * Matches SQLite side files such as app.db-journal, app.db-wal, app.db-shm or
         * app.db-corrupt, which isDatabaseFile then rejects.
         */
        public static final Pattern journalPattern = Pattern.compile(".*-(journal|wal|shm|corrupt)");

        public final boolean isDatabaseFile(String name) {
            return !journalPattern.matcher(name).matches();
        }

        @Override
        public Map<String, Database> findDatabases(Context context, DatabaseNameFilter filter) {
            final HashMap<String, Database> databases = new HashMap<>();
            try {
                // Any failure while listing is logged, and whatever was collected so far is
                // returned. This includes a null array from databaseList, which fails in the loop.
                String[] databaseList = context.databaseList();
                for (String dbName : databaseList) {
                    if (isDatabaseFile(dbName) && filter.accept(dbName)) {
                        File file = context.getDatabasePath(dbName);
                        // Keys by the hash of the absolute path, so names resolving to the same
                        // file collapse into one entry.
                        String id = computeId(file.getAbsolutePath());
                        Database db = new Database(dbName, file);
                        databases.put(id, db);
                    }
                }
            } catch (Exception e) {
                CyrarixLogger.e(e);
            }
            return databases;
        }

    }

    public interface DatabaseNameFilter {
        boolean accept(String name);
    }

    public interface DatabaseConnectionFactory {
        DatabaseConnection createDatabaseConnection(Database database);
    }

    public static final class DefaultDatabaseConnectionFactory implements DatabaseConnectionFactory {

        @Override
        public DatabaseConnection createDatabaseConnection(Database database) {
            return new SQLiteDatabaseConnection(database);
        }
    }

    /**
     * Returns the pattern scanDatabases uses to exclude database names.
     */
    public static Pattern getDatabasePattern() {
        return cyrarixEventsPattern;
    }
}
