/*
 * Keeps the latest battery reading in an atomic reference, so sample can return it from any thread
 * without reading the battery itself. start seeds the reference with a direct read and then
 * registers the broadcast monitor, whose events the listener stores; stop unregisters it. Before
 * start, sample returns null.
 */
package com.cyrarix.sdk.performance;

import android.content.Context;

import com.cyrarix.sdk.battery.BatteryBroadcastMonitor;
import com.cyrarix.sdk.battery.BatteryDataReader;
import com.cyrarix.sdk.broadcast.BaseBroadcastMonitor;
import com.cyrarix.sdk.broadcast.EventListener;
import com.cyrarix.sdk.monitors.performance.model.BatteryData;

import java.util.concurrent.atomic.AtomicReference;

public class BatteryMonitor implements Sampler {

    public final AtomicReference<BatteryData> latest = new AtomicReference<BatteryData>();
    public final BatteryDataReader reader;
    public final BaseBroadcastMonitor broadcastMonitor;

    public final EventListener listener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            // An event that is not a BatteryData throws ClassCastException here.
            onBatteryData((BatteryData)event);
        }
        public void onBatteryData(BatteryData data) {
            latest.set(data);
        }
    };

    public BatteryMonitor(Context context) {
        reader = new BatteryDataReader(context);
        broadcastMonitor = new BatteryBroadcastMonitor(context, listener, reader);
    }

    @Override
    public BatteryData sample() {
        return latest.get();
    }

    public void start() {
        latest.set(reader.read());
        broadcastMonitor.register();
    }

    public void stop() {
        broadcastMonitor.unregister();
    }

    /**
     * Performs a fresh direct read rather than returning a fixed empty value.
     */
    @Override
    public BatteryData emptySample() {
        return reader.read();
    }
}
