/*
 * Computes per-core CPU load and this process's CPU share by reading /proc/stat and
 * /proc/self/stat and comparing the tick counters with the snapshot kept from the previous call.
 * sample reads both files and hands them to computeSample, which parses per-core samples, derives
 * loads from the differences and then replaces previous. The first call has no baseline, so it
 * reports every load as 0. Each later call measures the span since the call before it.
 * computeSample is synchronized because it both reads and writes previous.
 */
package com.cyrarix.sdk.performance;

import com.cyrarix.sdk.file.TextFile;
import com.cyrarix.sdk.monitors.performance.model.CPUData;
import com.cyrarix.sdk.util.MathUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class CpuMonitor implements Sampler {

    /**
     * Matches numbered per-core lines such as cpu0 and skips the aggregate cpu line, because a
     * digit must follow cpu directly.
     */
    public static final Pattern cpuLinePattern = Pattern.compile("^cpu\\d+\\s.*");

    public final TextFile statFile = new TextFile("/proc/stat");
    public final TextFile processStatFile = new TextFile("/proc/self/stat");

    /**
     * Counters from the last call; null until the first sample.
     */
    public CpuSnapshot previous;

    @Override
    public CPUData sample() throws IOException {
        return computeSample(statFile.readLines(), processStatFile.readLines());
    }

    @Override
    public CPUData emptySample() {
        return new CPUData();
    }

    public final synchronized CPUData computeSample(TextFile.Lines stat, TextFile.Lines processStat) {
        final CpuSample[] samples = parseCpuSamples(stat);
        float[] coreLoad = new float[samples.length];
        float processLoad = 0.0f;

        final long processTotal = parseProcessTotal(processStat);

        if (previous != null) {
            int coreIdx = 0;
            long systemTotalDiff = 0;
            for (CpuSample sample: samples) {
                // A core missing from either snapshot keeps load 0 for this round.
                if (sample != null && previous.samples.length > coreIdx && previous.samples[coreIdx] != null) {
                    final CpuSample previousSample = previous.samples[coreIdx];
                    final long totalDiff = sample.total - previousSample.total;
                    final long workDiff = sample.work - previousSample.work;
                    // Sums only the cores present in both snapshots; that sum becomes the
                    // denominator for the process share.
                    systemTotalDiff += totalDiff;
                    coreLoad[coreIdx] = toPercent(workDiff, totalDiff);
                }
                coreIdx += 1;
            }

            // Process ticks are measured against ticks across all counted cores, so 40 process
            // ticks over 800 core ticks gives 5, a share of the whole machine rather than of one
            // core.
            processLoad = toPercent(processTotal - previous.total, systemTotalDiff);
        }

        previous = new CpuSnapshot(samples, processTotal);
        return new CPUData(samples.length, coreLoad, processLoad, 0);
    }

    /**
     * Multiplies before dividing in float: value 150 and total 1000 give 15.0, which is then
     * passed through MathUtils.normalize.
     */
    public static float toPercent(long value, long total) {
        return MathUtils.normalize((100L * value) / (float)total);
    }

    public static long parseProcessTotal(TextFile.Lines processStat) {
        // The limit of 18 stops splitting after the fields needed; indexes 13 to 16 are the 14th
        // through 17th fields of the stat line.
        String[] parts = processStat.getLines().get(0).split("[ ]+", 18);
        long total = 0;
        total += Long.parseLong(parts[13]);
        total += Long.parseLong(parts[14]);
        total += Long.parseLong(parts[15]);
        total += Long.parseLong(parts[16]); // sum(utime + stime + cutime + cstime)
        return total;
    }

    public static CpuSample[] parseCpuSamples(TextFile.Lines stat) {
        ArrayList<CpuSample> samples = new ArrayList<CpuSample>();

        for (String line: stat.getLines()) {
            if (cpuLinePattern.matcher(line).matches()) {
                // parts[0] is the cpuN label, and parts[1] to parts[7] are user, nice, system,
                // idle, iowait, irq and softirq ticks; the limit of 9 leaves any later fields
                // unparsed in parts[8].
                String[] parts = line.split("[ ]+", 9);
                long user = Long.parseLong(parts[1]);
                long nice = Long.parseLong(parts[2]);
                long system = Long.parseLong(parts[3]);
                long idle = Long.parseLong(parts[4]);
                long iowait = Long.parseLong(parts[5]);
                long irq = Long.parseLong(parts[6]);
                long softirq = Long.parseLong(parts[7]);

                // Example: user 100, nice 0, system 50, idle 800, iowait 30, irq 10 and softirq 10
                // give work 150 and total 1000; iowait counts toward total but not toward work.
                long work = user + nice + system;
                long total = work + idle + iowait + irq + softirq;

                // Samples are indexed by core number, so an offline core leaves a null gap and the
                // cores after it keep their places.
                int core = Integer.parseInt(parts[0].substring(3));
                while (samples.size() <= core) {
                    samples.add(null);
                }
                // set overwrites, so if a core number repeats, its last line wins.
                samples.set(core, new CpuSample(work, total));
            }
        }

        // The length is the highest core number plus one, gaps included, and it becomes the core
        // count passed to CPUData.
        return samples.toArray(new CpuSample[samples.size()]);
    }

    public static final class CpuSample {

        public final long work;
        public final long total;

        public CpuSample(long work, long total) {
            this.work = work;
            this.total = total;
        }
    }

    public static final class CpuSnapshot {

        public final CpuSample[] samples;
        public final long total;

        public CpuSnapshot(CpuSample[] samples, long total) {
            this.samples = samples;
            this.total = total;
        }
    }

}
