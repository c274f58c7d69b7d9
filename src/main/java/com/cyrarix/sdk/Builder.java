/*
 * Collects the monitors, metadata, background-collection flag and encryption password for one SDK
 * instance, then hands them as a BuilderConfig to the factory that CyraRix supplies. Each add
 * method builds a monitor and routes it through addMonitor, which removes any earlier monitor of
 * the same exact class first. run is the final call: it checks the key and passes the builder's
 * own list and map, plus the shared commands registry, to the factory.
 */
package com.cyrarix.sdk;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.monitors.commands.CommandsMonitor;
import com.cyrarix.sdk.monitors.commands.CommandsRegistry;
import com.cyrarix.sdk.monitors.environment.EnvironmentMonitor;
import com.cyrarix.sdk.monitors.events.CustomEventsMonitor;
import com.cyrarix.sdk.monitors.file.FileSystemMonitor;
import com.cyrarix.sdk.monitors.http.HttpMonitor;
import com.cyrarix.sdk.monitors.http.filter.HTTPFilter;
import com.cyrarix.sdk.monitors.location.LocationMonitor;
import com.cyrarix.sdk.monitors.log.LogMonitor;
import com.cyrarix.sdk.monitors.performance.PerformanceMonitor;
import com.cyrarix.sdk.monitors.screenshot.ScreenshotMonitor;
import com.cyrarix.sdk.monitors.sharedprefs.SharedPreferencesMonitor;
import com.cyrarix.sdk.monitors.sharedprefs.source.SharedPreferencesSourceFactory;
import com.cyrarix.sdk.monitors.sqlite.SQLiteMonitor;
import com.cyrarix.sdk.location.tracker.DefaultTrackerFactory;
import com.cyrarix.sdk.websocket.TransportException;
import com.cyrarix.sdk.permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Builder {

    /**
     * addMonitor keeps this list to one monitor per exact class, in insertion order.
     */
    private final List<Monitor> monitors = new ArrayList<Monitor>();
    private final Context context;
    private final Map<String, String> metadata;

    /**
     * Defaults to true when collectDataInBackground is never called.
     */
    private boolean collectDataInBackground = true;
    /**
     * Stays null unless enableEncryption is called; CyraRix picks its codec and cache storage by
     * whether this is null.
     */
    private String encryptionKey;

    private final CyraRixFactory factory;

    /**
     * Every new Builder replaces the global CyrarixLogger logger.
     */
    Builder(Context context, CyraRixFactory factory) {
        this.context = context;
        this.factory = factory;
        this.metadata = new HashMap<String, String>();
        CyrarixLogger.setLogger(new CyrarixLogger.AndroidLogger());
    }

    public Builder addHttpMonitor(HTTPFilter httpMonitorFilter) {
        return addMonitor(new HttpMonitor(httpMonitorFilter));
    }

    public Builder addHttpMonitor() {
        return addMonitor(new HttpMonitor());
    }

    public Builder addLogMonitor(LogMonitor.Filter filter) {
        return addMonitor(new LogMonitor(filter));
    }

    public Builder addLogMonitor() {
        return addMonitor(new LogMonitor());
    }

    public Builder addSQLMonitor(SQLiteMonitor.DatabaseConnectionFactory connectionFactory) {
        return addMonitor(new SQLiteMonitor(connectionFactory));
    }

    public Builder addSQLMonitor() {
        return addMonitor(new SQLiteMonitor());
    }

    public Builder addSharedPreferenceMonitor(SharedPreferencesSourceFactory sourceFactory) {
        return addSharedPreferenceMonitor(sourceFactory, new SharedPreferencesMonitor.DefaultFilter());
    }

    public Builder addSharedPreferenceMonitor() {
        return addSharedPreferenceMonitor(SharedPreferencesSourceFactory.all(), new SharedPreferencesMonitor.DefaultFilter());
    }

    public Builder addSharedPreferenceMonitor(SharedPreferencesMonitor.Filter filter) {
        return addSharedPreferenceMonitor(SharedPreferencesSourceFactory.all(), filter);
    }

    public Builder addSharedPreferenceMonitor(SharedPreferencesSourceFactory sourceFactory, SharedPreferencesMonitor.Filter filter) {
        return addMonitor(new SharedPreferencesMonitor(sourceFactory, filter));
    }

    /**
     * Package-private, so code outside this package can add this monitor only through
     * withDefaultMonitors.
     */
    Builder addFileSystemMonitor() {
        return addMonitor(new FileSystemMonitor());
    }

    public Builder addPerformanceMonitor() {
        return addMonitor(new PerformanceMonitor(context));
    }

    public Builder addEnvironmentMonitor() {
        return addMonitor(new EnvironmentMonitor(context));
    }

    public Builder addScreenshotMonitor() {
        return addMonitor(new ScreenshotMonitor());
    }

    public Builder addCustomCommandsMonitor() {
        // Uses the same registry that CyraRix.commands() later returns, so commands added there
        // reach this monitor.
        return addMonitor(new CommandsMonitor(commandsRegistry));
    }

    public Builder addLocationMonitor() {
        DefaultTrackerFactory trackerFactory = new DefaultTrackerFactory();
        return addMonitor(new LocationMonitor(trackerFactory));
    }

    public Builder addCustomEventsMonitor() {
        return addMonitor(new CustomEventsMonitor());
    }

    /**
     * Replaces rather than stacks: an earlier monitor of the same exact class is removed first and
     * the new one goes to the end. For example, addHttpMonitor() then addHttpMonitor(filter)
     * leaves only the filtered HttpMonitor.
     */
    public Builder addMonitor(Monitor monitor) {
        removeMonitor(monitor.getClass());
        monitors.add(monitor);
        return this;
    }

    /**
     * Compares exact classes with ==, so a subclass instance is not removed by its parent's class.
     */
    public Builder removeMonitor(Class cls) {
        int index = -1;
        // If several entries matched, the last one's index wins and only that one is removed.
        for (Monitor monitor : monitors) {
            if (monitor.getClass() == cls) {
                index = monitors.indexOf(monitor);
            }
        }
        if (index >= 0) monitors.remove(index);
        return this;
    }

    /**
     * A null or empty key throws TransportException before any config is built.
     */
    public CyraRix run(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new TransportException("Key must not be null or empty");
        }
        BuilderConfig config = new BuilderConfig();
        config.collectInBackground = collectDataInBackground;
        // The initializer removes reserved CYRARIX_* keys from this same metadata map.
        config.monitors = monitors;
        config.context = context;
        config.key = key;
        config.metadata = metadata;
        config.encryptionKey = encryptionKey;
        config.commandsRegistry = commandsRegistry;
        // Whether a new instance is made depends on the factory; CyraRix's factory returns the
        // existing singleton if one already exists.
        return factory.create(config);
    }

    public Builder addMetadata(String key, String value) {
        // Null keys are rejected; null values are stored as given.
        if (key == null) throw new NullPointerException("key can't be null");
        this.metadata.put(key, value);
        return this;
    }

    public Builder addMetadata(Map<String, String> map) {
        // Each entry goes through the single-pair version, so a null key throws after the entries
        // iterated before it are already stored.
        for (String key : map.keySet()) {
            addMetadata(key, map.get(key));
        }
        return this;
    }

    public Builder collectDataInBackground(boolean collectDataInBackground) {
        this.collectDataInBackground = collectDataInBackground;
        return this;
    }

    /**
     * The password becomes the encryption key; a non-null key makes CyraRix wrap its codec in
     * encryption and use a no-op cache instead of files.
     */
    public Builder enableEncryption(String password) {
        this.encryptionKey = password;
        return this;
    }

    /**
     * Adds up to eleven monitors in this order, with location added only when permitted; any
     * monitor of the same class added earlier is replaced by the default one.
     */
    public Builder withDefaultMonitors() {
        addEnvironmentMonitor();
        addPerformanceMonitor();
        addSharedPreferenceMonitor();
        addFileSystemMonitor();
        addLogMonitor();
        addHttpMonitor();
        addSQLMonitor();
        addScreenshotMonitor();
        addCustomCommandsMonitor();
        addLocationMonitorIfPermitted();
        addCustomEventsMonitor();
        return this;
    }

    private void addLocationMonitorIfPermitted() {
        // Both coarse and fine location must be granted; otherwise the monitor is skipped with a
        // debug log.
        if (PermissionChecker.areAllGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            addLocationMonitor();
        } else {
            CyrarixLogger.d("Location permissions are not granted.");
        }
    }

    /**
     * Shared by CommandsMonitor and the config, so when this builder creates the instance,
     * commands() returns this same registry.
     */
    private final CommandsRegistry commandsRegistry = new CommandsRegistry();

    /**
     * Plain carrier that run fills and CyraRix.initialize reads.
     */
    static final class BuilderConfig {

        String key;
        Context context;
        List<Monitor> monitors;
        Map<String, String> metadata;
        boolean collectInBackground;
        String encryptionKey;
        CommandsRegistry commandsRegistry;
    }

    /**
     * Lets CyraRix.build decide how a config becomes an instance.
     */
    interface CyraRixFactory {

        CyraRix create(BuilderConfig builderConfig);
    }
}
