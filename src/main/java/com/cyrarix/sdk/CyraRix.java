/*
 * Builds and holds the single SDK instance: the static initializer pulls reserved settings out of
 * the builder's metadata, then the constructor wires device info, crash reporting, metadata
 * updates, the session starter, the socket transport, the event store and the codec into one
 * SessionHost. Monitors are set up on that host only when monitoring is enabled, which a
 * store-install check can turn off. start and stop move the host into foreground and background,
 * and session-ready callbacks reach the optional listener through onSessionUrl. destroy stops the
 * session, shuts the metadata thread and clears the singleton.
 */
package com.cyrarix.sdk;

import okhttp3.CertificatePinner;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrarix.sdk.lifecycle.ActivityLifecycleTracker;
import com.cyrarix.sdk.app.AndroidAppInfo;
import com.cyrarix.sdk.cache.CacheStorageFactory;
import com.cyrarix.sdk.cache.FileCacheStorageFactory;
import com.cyrarix.sdk.cache.NoOpCacheStorageFactory;
import com.cyrarix.sdk.codec.Codec;
import com.cyrarix.sdk.codec.CompressionCodec;
import com.cyrarix.sdk.codec.EncryptingCodec;
import com.cyrarix.sdk.codec.JsonCodec;
import com.cyrarix.sdk.compression.LZ4Compressor;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.report.CrashExceptionHandler;
import com.cyrarix.sdk.report.PackageExceptionFilter;
import com.cyrarix.sdk.report.ReportMetadata;
import com.cyrarix.sdk.report.ReportMetadataProvider;
import com.cyrarix.sdk.report.SentryReporter;
import com.cyrarix.sdk.connection.CryptoManagerLoader;
import com.cyrarix.sdk.device.AndroidDeviceInfo;
import com.cyrarix.sdk.encryption.CryptoManager;
import com.cyrarix.sdk.db.EventStore;
import com.cyrarix.sdk.db.EventsDbHelper;
import com.cyrarix.sdk.install.InstallSourceChecker;
import com.cyrarix.sdk.install.StoreInstallChecker;
import com.cyrarix.sdk.metadata.MetadataClient;
import com.cyrarix.sdk.metadata.MetadataUpdater;
import com.cyrarix.sdk.monitors.commands.CommandsRegistry;
import com.cyrarix.sdk.monitors.http.HttpMonitorConfig;
import com.cyrarix.sdk.connectivity.ConnectivityMonitor;
import com.cyrarix.sdk.platform.PlatformDetector;
import com.cyrarix.sdk.protocol.IdGenerator;
import com.cyrarix.sdk.protocol.PacketCodec;
import com.cyrarix.sdk.report.AndroidEventBuilder;
import com.cyrarix.sdk.report.EventBuilder;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.cyrarix.sdk.core.requestrouter.RequestRouterFactory;
import com.cyrarix.sdk.routing.RequestRouterFactoryImpl;
import com.cyrarix.sdk.session.ApiConfig;
import com.cyrarix.sdk.session.DefaultSessionInfoProvider;
import com.cyrarix.sdk.session.SessionStarterImpl;
import com.cyrarix.sdk.session.SessionInfo;
import com.cyrarix.sdk.socket.SocketClient;
import com.cyrarix.sdk.socket.SocketFactory;
import com.cyrarix.sdk.common.ExponentialBackoff;
import com.cyrarix.sdk.common.ForegroundTracker;
import com.cyrarix.sdk.common.ForegroundTrackerFactory;
import com.cyrarix.sdk.common.SessionProvider;
import com.cyrarix.sdk.websocket.WebSocketClient;
import com.cyrarix.sdk.threading.TaggedThreadFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CyraRix {

    public static final String METADATA_KEY_DEVICE_NAME = "userSpecifiedDeviceName";

    private static final Object LOCK = new Object();
    /**
     * Volatile so the unsynchronized first check in initialize sees a fully built instance;
     * shared() returns null until initialize runs and again after destroy.
     */
    private static volatile CyraRix instance;

    public static CyraRix shared() {
        return instance;
    }

    private final SessionHost session;
    private final InstallSourceChecker environmentChecker;
    private final CommandsRegistry commandsRegistry;
    private final MetadataUpdater metadataManager;
    private final boolean checkStoreEnvironment;
    /**
     * Built from three fixed pins for the SDK's own host pattern, and used only when pinning is
     * enabled.
     */
    private final CertificatePinner certificatePinner;

    private SessionUrlListener sessionUrlListener;
    /**
     * Forwards each ready session to onSessionUrl, which passes its URL to the current listener.
     */
    private SessionHost.SessionReadyListener sessionListener = new SessionHost.SessionReadyListener() {
        @Override
        public void onSessionReady(SessionInfo info) {
            CyraRix.this.onSessionUrl(info);
        }
    };

    private CyraRix(List<Monitor> monitors,
                       Application application,
                       String apiHost,
                       String apiKey,
                       String encryptionKey,
                       boolean collectInBackground,
                       boolean checkEnvironment,
                       boolean sslPinningEnabled,
                       Map<String, String> initialMetadata,
                       CommandsRegistry commandsRegistry) {
        CertificatePinner.Builder pinSetBuilder = new CertificatePinner.Builder();
        pinSetBuilder.add("**.cyrarix.com", "sha256/6FoubLeca3dKK5ucZOHtoV4XUB3KTbFJHlVE5R7s8oQ=");
        pinSetBuilder.add("**.cyrarix.com", "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=");
        pinSetBuilder.add("**.cyrarix.com", "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=");
        certificatePinner = pinSetBuilder.build();
        this.commandsRegistry = commandsRegistry;

        // Monitors must be non-null and non-empty; an empty list throws IllegalArgumentException.
        if (monitors == null) throw new NullPointerException("monitors can't be null");
        com.google.common.base.Preconditions.checkArgument(!monitors.isEmpty(), "monitors can't be empty");
        // Each monitor registers its debug commands into the same registry that commands()
        // returns.
        installDebugCommands(monitors);
        if (application == null) throw new NullPointerException("application can't be null");

        HttpMonitorConfig.setDebugMode(encryptionKey != null);

        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(application);
        AndroidAppInfo appInfo = new AndroidAppInfo(application);
        EventBuilder builder = new AndroidEventBuilder(application, deviceInfo);
        // The API and socket clients use the pin set built above, or the default one with pinning off
        CertificatePinner pinner = sslPinningEnabled ? certificatePinner : CertificatePinner.DEFAULT;
        ApiConfig config = new ApiConfig(pinner, apiHost);
        // Unknown JSON fields are ignored, but a creator property missing from the input fails
        // deserialization.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true);

        SentryReporter errorReporter = new SentryReporter(config, builder, mapper);
        CrashExceptionHandler.install(errorReporter, new PackageExceptionFilter());

        ActivityLifecycleTracker.init(application);
        RequestRegistry registry = new RequestRegistry();

        ForegroundTrackerFactory foregroundTrackerFactory =
                createForegroundTrackerFactory();
        ConnectivityMonitor connectivityMonitor = new ConnectivityMonitor(application);

        // Starts from the builder's metadata with reserved keys already removed and sends updates
        // on its own single thread, which destroy shuts down.
        this.metadataManager = new MetadataUpdater(
                initialMetadata,
                Executors.newSingleThreadExecutor(new TaggedThreadFactory(
                        Executors.defaultThreadFactory(), MetadataUpdater.class.hashCode())),
                new MetadataClient(config, mapper),
                new SessionProvider() {
                    @Override
                    public SessionInfo getSession() {
                        // session is assigned further down, so this provider must not be called
                        // before construction finishes; it reads the field on each call.
                        return CyraRix.this.session.getSession();
                    }
                });

        // Its isEnabled result, not the key itself, decides whether the session starter receives
        // an encrypted public key.
        CryptoManager cryptoManager = new CryptoManagerLoader().createCryptoManager(encryptionKey);
        SessionStarterImpl sessionStarter = new SessionStarterImpl(
                config,
                new DefaultSessionInfoProvider(application, appInfo, deviceInfo),
                new PlatformDetector(
                        PlatformDetector.createFlutterProbe(),
                        PlatformDetector.createReactProbe()
                ),
                metadataManager,
                new EncryptedKeyProvider(cryptoManager.isEnabled(), cryptoManager),
                monitors,
                mapper,
                apiKey);

        PacketCodec packetCodec = new PacketCodec();
        // The socket uses the same pinner choice as the API config.
        SocketFactory socketFactory = new SocketFactory(pinner);
        SocketClient socketClient = new SocketClient(packetCodec, socketFactory);
        WebSocketClient transport = new WebSocketClient(socketClient);

        EventsDbHelper eventsDbHelper = new EventsDbHelper(application);
        EventStore eventsStore = new EventStore(eventsDbHelper);

        this.checkStoreEnvironment = checkEnvironment;
        // Always created, but consulted only when checkEnvironment is true.
        environmentChecker = new StoreInstallChecker(application);

        SessionCoordinator sessionCoordinator = new SessionCoordinator(new ExponentialBackoff());
        // With an encryption key, caching goes to a no-op storage instead of files.
        CacheStorageFactory storageFactory = createCacheStorageFactory(application, encryptionKey);

        RequestRouterFactory routerFactory = new RequestRouterFactoryImpl(registry, cryptoManager);
        Codec codec = createCodec(registry, cryptoManager, encryptionKey);

        session = new SessionHost(collectInBackground,
                sessionStarter,
                transport,
                connectivityMonitor,
                eventsStore,
                routerFactory,
                storageFactory,
                sessionCoordinator,
                errorReporter,
                codec,
                new IdGenerator(),
                foregroundTrackerFactory, sessionListener);

        // Evaluated per report, so each report carries the session status and id current at that
        // moment, along with the host and API key.
        builder.setMetadataProvider(new ReportMetadataProvider() {
            @Override
            public ReportMetadata getMetadata() {
                return new ReportMetadata("1.5.0", apiHost, apiKey, CyraRix.this.session.getStatus(),
                        CyraRix.this.session.getSessionId());
            }
        });
        // When monitoring is disabled, monitors are never set up here and start later does
        // nothing.
        if (isMonitoringEnabled()) {
                session.setupMonitors(application, monitors);
        }
    }

    private boolean isMonitoringEnabled() {
        // Disabled only when store checking is on and the app is installed from a store; for
        // example, a store install with CYRARIX_CHECK_STORE_ENVIRONMENT unset disables monitoring,
        // while setting it to false keeps it on.
        return !checkStoreEnvironment || !environmentChecker.isInstalledFromStore();
    }

    /**
     * The registry the builder created, holding the debug commands each monitor installed.
     */
    public CommandsRegistry commands() {
        return this.commandsRegistry;
    }

    /**
     * Stops the session and the metadata thread before clearing the singleton, so shared() returns
     * null afterwards.
     */
    public void destroy() {
        stop();
        ((ExecutorService) metadataManager.executor).shutdown();
        instance = null;
    }

    public boolean isStarted() {
        return session.isRunning();
    }

    public void removeMetadataValue(String key) {
        metadataManager.removeMetadata(key);
    }

    public void setMetadataValue(String key, String value) {
        metadataManager.putMetadata(key, value);
    }

    public void setSessionUrlListener(SessionUrlListener listener) {
        this.sessionUrlListener = listener;
    }

    /**
     * Skips the foreground transition when monitoring is disabled.
     */
    public void start() {
        if (isMonitoringEnabled()) {
            session.enterForeground();
        }
    }

    /**
     * Runs regardless of the monitoring check.
     */
    public void stop() {
        session.enterBackground();
    }

    private void onSessionUrl(SessionInfo info) {
        // Read once into a local so a listener replaced between the null check and the call cannot
        // cause a NullPointerException.
        SessionUrlListener listener = sessionUrlListener;
        if (listener != null) listener.onReceived(info.sessionUrl);
    }

    /**
     * Behaves like the Application overload, but the context's application context must be an
     * Application because initialize casts it.
     */
    @Deprecated
    public static Builder build(Context context) {
        return new Builder(context, new Builder.CyraRixFactory() {
            @Override
            public CyraRix create(Builder.BuilderConfig config) {
                return createCyraRix(config);
            }
        });
    }

    public static Builder build(Application application) {
        return new Builder(application, new Builder.CyraRixFactory() {
            @Override
            public CyraRix create(Builder.BuilderConfig config) {
                return createCyraRix(config);
            }
        });
    }

    private static CyraRix createCyraRix(Builder.BuilderConfig builderConfig) {
        return initialize(builderConfig);
    }

    /**
     * Double-checked locking: only the first call builds the instance, and later calls log and
     * return the existing one while ignoring their config.
     */
    private static CyraRix initialize(Builder.BuilderConfig builderConfig) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Reserved keys are removed from the metadata map so they are not sent as
                    // metadata; for example, {CYRARIX_API_HOST: h, CYRARIX_SSL_PINING_ENABLED:
                    // false} gives host h with pinning off and leaves neither key in the map.
                    String host = builderConfig.metadata.remove("CYRARIX_API_HOST");
                    if (host == null) {
                        host = "https://api.cyrarix.com";
                    }
                    boolean checkEnvironment = true;
                    String checkEnvironmentProperty = builderConfig.metadata.remove("CYRARIX_CHECK_STORE_ENVIRONMENT");
                    if (checkEnvironmentProperty != null) {
                        // Boolean.parseBoolean is true only for "true" in any case, so another
                        // value such as "yes" turns the check off.
                        checkEnvironment = Boolean.parseBoolean(checkEnvironmentProperty);
                    }
                    boolean sslPinningEnabled = true;
                    String sslPinningProperty = builderConfig.metadata.remove("CYRARIX_SSL_PINING_ENABLED");
                    if (sslPinningProperty != null) {
                        // As above, any value other than "true" in any case disables pinning.
                        sslPinningEnabled = Boolean.parseBoolean(sslPinningProperty);
                    }
                    // An application context that is not an Application throws ClassCastException
                    // here.
                    instance = new CyraRix(builderConfig.monitors,
                            (Application) builderConfig.context.getApplicationContext(),
                            host, builderConfig.key, builderConfig.encryptionKey,
                            builderConfig.collectInBackground,
                            checkEnvironment,
                            sslPinningEnabled, builderConfig.metadata,
                            builderConfig.commandsRegistry);
                }
            }
        } else {
            CyrarixLogger.d("CyraRix is already initialized");
        }
        return instance;
    }

    private ForegroundTrackerFactory createForegroundTrackerFactory() {
        return new ForegroundTrackerFactory() {
            @Override
            public ForegroundTracker createTracker(ForegroundTracker.ForegroundListener listener) {
                // Each tracker gets a handler on the main looper and the value 2000 (2 * 1000).
                return new ForegroundTracker(new Handler(Looper.getMainLooper()), 2 * 1000, listener);
            }
        };
    }

    private void installDebugCommands(List<Monitor> monitors) {
        for (Monitor each : monitors) {
            each.installDebugCommands(commandsRegistry);
        }
    }

    /**
     * Layers JSON encoding under compression with one LZ4Compressor, passed both alone and as a
     * one-element list; only a non-null encryption key adds the encrypting layer on top.
     */
    private Codec createCodec(RequestRegistry registry, CryptoManager cryptoManager, final String encryptionKey) {
        LZ4Compressor compressor = new LZ4Compressor();
        Codec codec = new CompressionCodec(
                new JsonCodec(registry),
                compressor, Collections.singletonList(compressor));
        if (encryptionKey != null) {
            codec = new EncryptingCodec(codec, cryptoManager);
        }
        return codec;
    }

    private CacheStorageFactory createCacheStorageFactory(Application application,
                                            String encryptionKey) {
        final CacheStorageFactory storageFactory;
        // A null key means a file-backed cache; any non-null key, even an empty one, means a no-op
        // cache.
        if (encryptionKey == null) {
            storageFactory = new FileCacheStorageFactory(application);
        } else {
            storageFactory = new NoOpCacheStorageFactory();
        }
        return storageFactory;
    }

    /**
     * Supplies the session starter with the encrypted public key from the crypto manager, or null
     * when encryption is disabled.
     */
    private static final class EncryptedKeyProvider implements SessionStarterImpl.PublicKeySource {

        private final boolean enabled;
        private final CryptoManager cryptoManager;

        EncryptedKeyProvider(boolean enabled, CryptoManager cryptoManager) {
            this.enabled = enabled;
            this.cryptoManager = cryptoManager;
        }

        @Override
        public byte[] getBytes() {
            return enabled ? cryptoManager.provideEncryptedSDKCPublicKey() : null;
        }
    }
}
