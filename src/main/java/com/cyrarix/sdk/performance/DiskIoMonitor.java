/*
 * Turns /proc/diskstats into per-device read and write rates in bytes per second by comparing
 * sector counters with those kept from the previous call. sample reads the file and wraps an
 * IOException in a plain Exception. parseDiskStats matches each line, computes rates for devices
 * already seen, and stores the new counters in previousStats. A device gets a rate only from its
 * second qualifying appearance on, so the first call returns an empty map.
 */
package com.cyrarix.sdk.performance;

import com.cyrarix.sdk.file.TextFile;
import com.cyrarix.sdk.monitors.performance.model.DiskIOData;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiskIoMonitor implements Sampler {

    // groups: device name, sectors read, sectors written; kernels from 4.18 add discard and flush
    // fields after the first eleven
    public static final Pattern diskLinePattern = Pattern.compile(
            " *\\d+ + *\\d+ +([A-Za-z0-9/-]+) +\\d+ +\\d+ +(\\d+) +\\d+ +\\d+ +\\d+ +(\\d+) +\\d+ +\\d+ +\\d+ +\\d+( +\\d+)*"
    );

    /**
     * Keyed by device name; holds the counters and wall-clock time of each device's last
     * qualifying line, and persists across calls.
     */
    public final Map<String, DiskStat> previousStats = new HashMap<String, DiskStat>();
    public final TextFile diskStatsFile = new TextFile("/proc/diskstats");

    @Override
    public Map<String, DiskIOData> sample() throws Exception {
        try {
            return parseDiskStats(diskStatsFile.readLines());
        } catch (IOException e) {
            throw new Exception("Couldn't take stat file. message: " + e.getMessage());
        }
    }

    @Override
    public Map<String, DiskIOData> emptySample() {
        return Collections.emptyMap();
    }

    public final Map<String, DiskIOData> parseDiskStats(TextFile.Lines lines) {
        Map<String, DiskIOData> stats = new HashMap<String, DiskIOData>();
        for (String line : lines.getLines()) {
            Matcher matcher = diskLinePattern.matcher(line);
            if (matcher.matches()) {
                String disk = matcher.group(1);
                // Each line takes its own currentTimeMillis, so the interval is measured per
                // device.
                DiskStat stat = new DiskStat(
                        Long.parseLong(matcher.group(2)),
                        Long.parseLong(matcher.group(3)),
                        System.currentTimeMillis()
                );
                // A device with zero sectors read or zero sectors written is neither reported nor
                // remembered until both counters are nonzero.
                if (stat.getReads() > 0 && stat.getWrites() > 0) {
                    if (previousStats.containsKey(disk)) {
                        DiskStat previous = previousStats.get(disk);
                        float timeSeconds = (stat.getTimeMillis() - previous.getTimeMillis()) / 1000.f;
                        // sectors are 512 bytes
                        long read = (long) ((512l * (stat.getReads() - previous.getReads())) / timeSeconds);
                        long write = (long) ((512l * (stat.getWrites() - previous.getWrites())) / timeSeconds);

                        stats.put(disk, new DiskIOData(read, write));
                    }
                    // Stored after the rate is computed, so the next call measures from this line.
                    previousStats.put(disk, stat);
                }
            }
        }
        return stats;
    }

    public static final class DiskStat {
        public final long reads;
        public final long writes;
        public final long timeMillis;

        public DiskStat(long reads, long writes, long timeMillis) {
            this.reads = reads;
            this.writes = writes;
            this.timeMillis = timeMillis;
        }

        public long getReads() {
            return reads;
        }

        public long getWrites() {
            return writes;
        }

        public long getTimeMillis() {
            return timeMillis;
        }

        @Override
        public String toString() {
            return "Stat{" +
                    "reads=" + reads +
                    ", writes=" + writes +
                    ", timeMillis=" + timeMillis +
                    '}';
        }
    }
}
