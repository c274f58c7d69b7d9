/*
 * Builds the monitor with the running app's context and a file cache factory, then checks field by
 * field that the reply's manifest, SSL, general and hardware sections match what the test reads
 * itself from the app, the JVM and the host. A second case gives the monitor a context naming an
 * uninstalled package and expects an error reply.
 */
package com.cyrarix.sdk.monitors.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Build;

import com.cyrarix.sdk.cache.FileCacheStorageFactory;
import com.cyrarix.sdk.MonitorHarness;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * environment.get-env-info through the monitor as SessionHost joins it, read from the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentMonitorTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Linear scan of a JSON array comparing each item's text with the value.
     */
    static boolean contains(JsonNode list, String value) {
        for (JsonNode item : list) if (item.asText().equals(value)) return true;
        return false;
    }

    @Test
    public void answersManifestSslGeneralAndHardwareInfo() throws Exception {
        // The cache factory gives the monitor its own cache, as in the first harness constructor
        // branch.
        MonitorHarness frontend = new MonitorHarness(app, new FileCacheStorageFactory(app), new EnvironmentMonitor(app));

        JsonNode reply = frontend.request("environment.get-env-info", "{}");

        assertTrue(reply.get("success").asBoolean());
        JsonNode manifest = reply.get("data").get("manifest_info");
        assertEquals(app.getPackageName(), manifest.get("package_name").asText());
        // The test expects min SDK 21 and target SDK 34 from the manifest the app is built with.
        assertEquals(21, manifest.get("min_sdk_version").asInt());
        assertEquals(34, manifest.get("target_sdk_version").asInt());
        assertTrue(contains(manifest.get("permissions"), "android.permission.INTERNET"));
        assertTrue(contains(manifest.get("activities"), "com.cyrarix.sdk.activity.permission.PermissionActivity"));
        JsonNode ssl = reply.get("data").get("ssl_info");
        assertTrue(contains(ssl.get("protocols"), "TLSv1.2"));
        assertTrue(contains(ssl.get("cipher_suites"), "TLS_AES_128_GCM_SHA256"));
        JsonNode general = reply.get("data").get("general_info");
        assertEquals(Build.VERSION.SDK_INT, general.get("api_level").asInt());
        // Compared with the test JVM's own default locale as a language tag.
        assertEquals(Locale.getDefault().toLanguageTag(), general.get("locale").asText());
        JsonNode hardware = reply.get("data").get("hardware_info");
        // The kernel version must equal the first line of /proc/version on the machine running the
        // tests.
        assertEquals(Files.readAllLines(Paths.get("/proc/version")).get(0), hardware.get("kernel_version").asText());
        // CPU cores must match what the JVM reports for this host.
        assertEquals(Runtime.getRuntime().availableProcessors(), hardware.get("cpu_cores").asInt());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, hardware.get("screen_width").asInt());
    }

    @Test
    public void aSourceThatFailsIsAnErrorReply() throws Exception {
        // Only getPackageName is overridden, so lookups by package name fail while the rest of the
        // context is the real app.
        ContextWrapper notInstalled = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.not.installed";
            }
        };
        // The harness still gets the real app; only the monitor sees the wrapper.
        MonitorHarness frontend = new MonitorHarness(app, new FileCacheStorageFactory(app), new EnvironmentMonitor(notInstalled));

        JsonNode reply = frontend.request("environment.get-env-info", "{}");

        assertFalse(reply.get("success").asBoolean());
        // The error text must name the package that could not be found.
        assertTrue(reply.get("error").asText().contains("com.example.not.installed"));
    }
}
