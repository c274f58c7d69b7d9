/*
 * Runs PerformanceMonitor inside a MonitorHarness under Robolectric and reads the
 * "performance-updated" events it sends. Its inputs are a sticky battery broadcast, this machine's
 * /proc, and Choreographer frames that come only while the paused main looper's clock is stepped.
 * One test checks a full sample against the machine and the broadcast, then checks that a later
 * broadcast appears in later samples and that stop() ends the events. The other swaps in a network
 * sampler that throws and expects an "error" event while samples keep coming.
 */
package com.cyrarix.sdk.monitors.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.cyrarix.sdk.cache.FileCacheStorageFactory;
import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.monitors.performance.model.NetworkData;
import com.cyrarix.sdk.performance.NetworkMonitor;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The performance monitor as SessionHost joins it, sampling this machine's /proc and Robolectric's
 * battery broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceMonitorTest {
    final Application app = RuntimeEnvironment.getApplication();
    PerformanceMonitor performance;
    MonitorHarness frontend;

    @Before
    public void setUp() {
        // Level 40 of scale 50 is asserted later as 80 percent. Temperature 312 is in tenths of a
        // degree and comes out as 31.2. Voltage 4100 passes through unchanged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
        // Frames come only as the main looper's clock is advanced; unpaused, each frame callback
        // advances the clock itself and idling never ends.
        ShadowChoreographer.setPaused(true);
        performance = new PerformanceMonitor(app);
    }

    @After
    public void tearDown() {
        // Each test creates its own monitor in setUp, so stopping it here keeps its sampling from
        // running into the next test.
        performance.stop();
    }

    /**
     * Building the harness is what joins the monitor, so any field swaps must happen before this
     * call. The 100 steps of 16 ms then advance the paused clock by about 1.6 s, which lets frames
     * run and makes fps positive.
     */
    void join() {
        frontend = new MonitorHarness(app, new FileCacheStorageFactory(app), performance);
        // One Choreographer frame runs each time the main looper's clock passes a frame's time.
        for (int frame = 0; frame < 100; frame++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the real /proc/meminfo line for the key and strips every non-digit, so "MemTotal: 8000
     * kB" gives 8000, then multiplies by 1024 to get bytes. A missing key fails the test with the
     * key as the message.
     */
    static long meminfo(String key) throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(key + ":")) return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
        }
        throw new AssertionError(key);
    }

    @Test
    public void samplesThisMachineUntilStopped() throws Exception {
        join();
        // The first sample is dropped. As SamplerParsingTest shows, CpuMonitor's first reading has
        // no earlier one to compare with and reports zero loads.
        frontend.event("performance-updated");
        JsonNode sample = frontend.event("performance-updated").get("payload");

        JsonNode cpu = sample.get("cpu");
        assertEquals(Runtime.getRuntime().availableProcessors(), cpu.get("cores").asInt());
        assertEquals(cpu.get("cores").asInt(), cpu.get("coreLoad").size());
        assertTrue(cpu.get("processLoad").floatValue() >= 0 && cpu.get("processLoad").floatValue() <= 100);
        assertEquals(meminfo("MemTotal"), sample.get("memory").get("total").asLong());
        assertTrue(sample.get("memory").get("free").asLong() > 0);
        assertTrue(sample.get("network").has("rxTotal"));
        assertTrue(sample.get("diskIO").isObject());
        assertEquals(80f, sample.get("battery").get("level").floatValue(), 0.01f);
        assertTrue(sample.get("battery").get("charging").asBoolean());
        assertEquals(31.2f, sample.get("battery").get("temperature").floatValue(), 0.01f);
        assertEquals(4100, sample.get("battery").get("voltage").asInt());
        assertTrue(sample.get("fps").floatValue() > 0);

        // Level 10 of scale 100 is 10 percent. Idling the main looper delivers the broadcast, and
        // the loop then drops samples taken before it until one reports 10.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
        while (frontend.event("performance-updated").get("payload").get("battery").get("level").floatValue() != 10f) {
            // samples taken before the broadcast arrived
        }

        // After stop, the 300 ms pause lets any sample already in flight arrive, so clearing sent
        // removes it. Then 2.5 s with nothing new shows that sampling has ended.
        performance.stop();
        Thread.sleep(300);
        frontend.sent.clear();
        assertNull(frontend.sent.poll(2500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aFailingMetricIsAnErrorEventAndAnEmptySample() throws Exception {
        // The sampler is swapped before join(), so every sample from the start goes through the
        // throwing sampler.
        performance.networkMonitor = new NetworkMonitor() {
            @Override
            public NetworkData sample() {
                throw new IllegalStateException("no traffic counters");
            }
        };
        join();

        // The error message is the exception's toString. The sample is still sent, with network
        // zeroed and memory filled, so one failing metric does not drop the others.
        assertEquals("java.lang.IllegalStateException: no traffic counters", frontend.event("error").get("payload").get("message").asText());
        JsonNode sample = frontend.event("performance-updated").get("payload");
        assertEquals(0, sample.get("network").get("rxTotal").asLong());
        assertTrue(sample.get("memory").get("total").asLong() > 0);
    }
}
