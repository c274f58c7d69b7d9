/*
 * Reports this app's network traffic totals and its transmit and receive rates from the
 * TrafficStats counters for the process UID. Each sample captures a snapshot, compares it with the
 * one kept from the previous call and then stores the new one. The first call therefore reports
 * rates of 0, and later calls measure the span since the call before.
 */
package com.cyrarix.sdk.performance;

import android.net.TrafficStats;

import com.cyrarix.sdk.monitors.performance.model.NetworkData;

public class NetworkMonitor implements Sampler {

    public TrafficSnapshot previous;

    @Override
    public NetworkData sample() {
        TrafficSnapshot snapshot = TrafficSnapshot.capture();

        long transmitRate = 0;
        long receiveRate = 0;

        if (previous != null) {
            // Example: 10240 more bytes sent over 2000 ms gives 5120 bytes per second.
            float time = (snapshot.getTimeMillis() - previous.getTimeMillis()) / 1000.0f;
            transmitRate = (long)((snapshot.getTxBytes() - previous.getTxBytes()) / time);
            receiveRate = (long)((snapshot.getRxBytes() - previous.getRxBytes()) / time);
        }

        previous = snapshot;

        return new NetworkData(
                transmitRate,
                receiveRate,
                snapshot.getTxBytes(),
                snapshot.getRxBytes()
        );
    }

    @Override
    public NetworkData emptySample() {
        return new NetworkData();
    }

    public static final class TrafficSnapshot {
        public final long txBytes;
        public final long rxBytes;
        public final long timeMillis;

        public static TrafficSnapshot capture() {
            return readCurrent();
        }

        public TrafficSnapshot(long txBytes, long rxBytes, long timeMillis) {
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.timeMillis = timeMillis;
        }

        public long getTxBytes() {
            return txBytes;
        }

        public long getRxBytes() {
            return rxBytes;
        }

        public long getTimeMillis() {
            return timeMillis;
        }

        public static TrafficSnapshot readCurrent() {
            // The counters are per UID, so they include traffic from any process that shares this
            // app's UID.
            return new TrafficSnapshot(
                    TrafficStats.getUidTxBytes(android.os.Process.myUid()),
                    TrafficStats.getUidRxBytes(android.os.Process.myUid()),
                    System.currentTimeMillis()
            );
        }
    }

}
