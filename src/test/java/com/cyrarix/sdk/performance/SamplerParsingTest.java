/*
 * Feeds fixed /proc text straight to the parsing methods of CpuMonitor, DiskIoMonitor and
 * MemoryMonitor and checks the numbers they derive. CPU and disk figures are changes between two
 * readings, so each sampler is given or seeded with an earlier reading first. Memory combines
 * /proc/meminfo with ActivityManager.MemoryInfo set on Robolectric's shadow.
 */
package com.cyrarix.sdk.performance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.cyrarix.sdk.file.TextFile;
import com.cyrarix.sdk.monitors.performance.model.CPUData;
import com.cyrarix.sdk.monitors.performance.model.DiskIOData;
import com.cyrarix.sdk.monitors.performance.model.MemoryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Each sampler's reading of given /proc text.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplerParsingTest {

    /**
     * Wraps literal lines as TextFile.Lines, the form the parsers take in place of a file read.
     */
    static TextFile.Lines lines(String... lines) {
        return new TextFile.Lines(Arrays.asList(lines));
    }

    /** /proc/stat with eleven cores; core 0 and core 10 given their own user/system/idle ticks. */
    static TextFile.Lines stat(long user0, long idle0, long user10, long idle10) {
        // The fields are user, nice, system and idle, followed by zeros. Every core has system
        // 100, and the cores other than 0 and 10 have user 100 and idle 800. The aggregate "cpu"
        // line and the trailing "intr" line come along with the per-core lines.
        List<String> lines = new ArrayList<>();
        lines.add("cpu  9000 0 9000 90000 0 0 0 0 0 0");
        for (int core = 0; core <= 10; core++) {
            long user = core == 0 ? user0 : core == 10 ? user10 : 100;
            long idle = core == 0 ? idle0 : core == 10 ? idle10 : 800;
            lines.add("cpu" + core + " " + user + " 0 100 " + idle + " 0 0 0 0 0 0");
        }
        lines.add("intr 12345 0 0");
        return new TextFile.Lines(lines);
    }

    static TextFile.Lines processStat(long utime) {
        // A /proc/[pid]/stat line whose 14th field, utime, is the given value. stime stays 5 in
        // every reading.
        return lines("42 (app) S 1 1 1 0 -1 4194560 500 0 0 0 " + utime + " 5 3 2 20 0 4 0 100");
    }

    @Test
    public void cpuLoadIsTheTickChangeOfEachCoreAndOfTheProcess() {
        CpuMonitor cpu = new CpuMonitor();

        // There is no earlier reading yet, so every load is 0. The 11 cores are the lines cpu0 to
        // cpu10.
        CPUData first = cpu.computeSample(stat(100, 800, 100, 800), processStat(10));
        assertEquals(11, first.cores);
        assertArrayEquals(new float[11], first.coreLoad, 0f);
        assertEquals(0f, first.processLoad, 0f);

        // core 0: work +100 of +200 ticks; core 10: work +200 of +200; the others: no ticks at all
        CPUData second = cpu.computeSample(stat(200, 900, 300, 800), processStat(50));
        assertEquals(50f, second.coreLoad[0], 0.001f);
        assertEquals(100f, second.coreLoad[10], 0.001f);
        // Core 5's ticks did not change, so its load comes out as 0 rather than a division by
        // zero.
        assertEquals(0f, second.coreLoad[5], 0f);
        // the process's +40 ticks against the +400 of all cores
        assertEquals(10f, second.processLoad, 0.001f);
    }

    @Test
    public void coresAreMatchedByNumberWhenOneGoesOffline() {
        CpuMonitor cpu = new CpuMonitor();
        // Three cores in the first reading: cpu0, cpu1 and cpu2.
        cpu.computeSample(lines("cpu0 100 0 100 800 0 0 0", "cpu1 500 0 100 400 0 0 0", "cpu2 100 0 100 800 0 0 0"), processStat(10));

        // cpu1 is offline: cpu2's work +200 of +200 ticks is set against cpu2's earlier line
        CPUData second = cpu.computeSample(lines("cpu0 200 0 100 900 0 0 0", "cpu2 300 0 100 800 0 0 0"), processStat(50));
        assertEquals(50f, second.coreLoad[0], 0.001f);
        // coreLoad is indexed by core number, so cpu2 stays at index 2 and the missing cpu1 reads
        // 0.
        assertEquals(0f, second.coreLoad[1], 0f);
        assertEquals(100f, second.coreLoad[2], 0.001f);
        // cpu0 gained 200 ticks and cpu2 gained 200, 400 in all, and the process gained 40, which
        // is 10 percent.
        assertEquals(10f, second.processLoad, 0.001f);
    }

    @Test
    public void diskRatesComeFromSectorsOfCurrentAndOlderKernelLines() {
        DiskIoMonitor disk = new DiskIoMonitor();
        // An earlier sda reading of 1000 sectors read and 2000 written, taken one second ago.
        disk.previousStats.put("sda", new DiskIoMonitor.DiskStat(1000, 2000, System.currentTimeMillis() - 1000));

        // loop0 is all zeros. sda is a current-format line with 2000 sectors read and 4000
        // written, and sdb is a shorter line of the older format.
        Map<String, DiskIOData> rates = disk.parseDiskStats(lines(
                "   7       0 loop0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0",
                "   8       0 sda 100 0 2000 50 80 0 4000 60 0 100 110 0 0 0 0 0 0",
                "   8      16 sdb 10 0 300 5 8 0 500 6 0 10 11"));

        // Only sda has an earlier reading, so only it gets a rate: 1000 and 2000 more sectors at
        // 512 bytes each over about 1 s. The 5 percent tolerance allows for timing. sdb is stored
        // for the next call, and loop0 is not stored.
        assertEquals(1, rates.size());
        assertEquals(512 * 1000, rates.get("sda").read, 512 * 1000 / 20);
        assertEquals(512 * 2000, rates.get("sda").write, 512 * 2000 / 20);
        assertTrue(disk.previousStats.containsKey("sdb"));
        assertTrue(!disk.previousStats.containsKey("loop0"));
    }

    @Test
    public void memoryCombinesMeminfoWithTheActivityManager() {
        ActivityManager activityManager = (ActivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadowed ActivityManager reports 1500000 kB available and a threshold of 100.
        ActivityManager.MemoryInfo available = new ActivityManager.MemoryInfo();
        available.availMem = 1500000L * 1024;
        available.threshold = 100;
        Shadows.shadowOf(activityManager).setMemoryInfo(available);

        MemoryInfo memory = new MemoryMonitor(RuntimeEnvironment.getApplication()).parseMemoryInfo(lines(
                "MemTotal:        4000000 kB",
                "MemFree:         1000000 kB",
                "SwapCached:            7 kB",
                "Cached:           500000 kB",
                "HugePages_Total:       0"), activityManager);

        // Total and free come from MemTotal and MemFree, each multiplied by 1024. Available comes
        // from ActivityManager, not from MemFree. Used is 4000000 − 1500000 = 2500000 kB. Cached
        // is read from "Cached:", not "SwapCached:".
        assertEquals(4000000L * 1024, memory.total);
        assertEquals(2500000L * 1024, memory.used);
        assertEquals(1500000L * 1024, memory.available);
        assertEquals(1000000L * 1024, memory.free);
        assertEquals(500000L * 1024, memory.cached);
        assertEquals(100, memory.threshold);
    }
}
