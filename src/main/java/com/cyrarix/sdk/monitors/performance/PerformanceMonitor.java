/*
 * Sends device and app performance as one PerformanceEvent every SAMPLING_INTERVAL_MS. start
 * starts the battery and FPS monitors before scheduling the sampler, and stop cancels the schedule
 * before stopping them, so ticks run while those monitors are running. Each tick reads six metric
 * sources through sampleOf. A source that throws costs only its own field: the error is sent and
 * its emptySample takes its place. The memory and battery monitors need the Context and are built
 * in the constructor, while the others are built as fields.
 */
package com.cyrarix.sdk.monitors.performance;

import android.content.Context;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.monitors.performance.model.BatteryData;
import com.cyrarix.sdk.monitors.performance.model.CPUData;
import com.cyrarix.sdk.monitors.performance.model.DiskIOData;
import com.cyrarix.sdk.monitors.performance.model.MemoryInfo;
import com.cyrarix.sdk.monitors.performance.model.NetworkData;
import com.cyrarix.sdk.monitors.performance.model.PerformanceEvent;
import com.cyrarix.sdk.performance.BatteryMonitor;
import com.cyrarix.sdk.performance.CpuMonitor;
import com.cyrarix.sdk.performance.DiskIoMonitor;
import com.cyrarix.sdk.performance.FpsMonitor;
import com.cyrarix.sdk.performance.MemoryMonitor;
import com.cyrarix.sdk.performance.NetworkMonitor;
import com.cyrarix.sdk.performance.Sampler;

import java.util.Map;

/**
 * Sends CPU, memory, network, disk IO, battery and FPS figures as one event per sampling tick.
 */
public class PerformanceMonitor extends Monitor {

    public static final long SAMPLING_INTERVAL_MS = 1000;

    public CpuMonitor cpuMonitor = new CpuMonitor();
    public MemoryMonitor memoryMonitor;
    public NetworkMonitor networkMonitor = new NetworkMonitor();
    public DiskIoMonitor diskIoMonitor = new DiskIoMonitor();
    public BatteryMonitor batteryMonitor;
    public FpsMonitor fpsMonitor = new FpsMonitor();

    /**
     * Reads every metric; one that fails is reported as an error and sent as its empty sample.
     */
    public final com.cyrarix.sdk.sampling.Sampler sampler = new com.cyrarix.sdk.sampling.Sampler() {
        @Override
        public Object sample() {
            // Each cast must match what that monitor's sample and emptySample return, and a
            // mismatch throws ClassCastException here, outside sampleOf's catch.
            return new PerformanceEvent(
                    (CPUData) sampleOf(cpuMonitor),
                    (MemoryInfo) sampleOf(memoryMonitor),
                    (NetworkData) sampleOf(networkMonitor),
                    (Map<String, DiskIOData>) sampleOf(diskIoMonitor),
                    (BatteryData) sampleOf(batteryMonitor),
                    (Float) sampleOf(fpsMonitor));
        }
    };

    public PerformanceMonitor(Context context) {
        memoryMonitor = new MemoryMonitor(context);
        batteryMonitor = new BatteryMonitor(context);
    }

    @Override
    public String getId() {
        return "performance";
    }

    @Override
    public void setup() {
    }

    @Override
    public void start() {
        batteryMonitor.start();
        fpsMonitor.start();
        // Keyed by PerformanceEvent.class, and stop must cancel with the same key.
        schedule(PerformanceEvent.class, sampler, SAMPLING_INTERVAL_MS);
    }

    @Override
    public void stop() {
        stopScheduler(PerformanceEvent.class);
        batteryMonitor.stop();
        fpsMonitor.stop();
    }

    public Object sampleOf(Sampler metric) {
        try {
            return metric.sample();
        } catch (Throwable e) {
            sendError(String.valueOf(e));
            return metric.emptySample();
        }
    }
}
