/*
 * Builds a memory snapshot from /proc/meminfo totals plus the available memory and low-memory
 * threshold reported by ActivityManager. sample reads the file and wraps an IOException in a plain
 * Exception. parseMemoryInfo scans for MemTotal, MemFree and Cached, converts them to bytes, and
 * derives used memory as MemTotal minus availMem.
 */
package com.cyrarix.sdk.performance;

import android.app.ActivityManager;
import android.content.Context;

import com.cyrarix.sdk.file.TextFile;
import com.cyrarix.sdk.monitors.performance.model.MemoryInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MemoryMonitor implements Sampler {

    /**
     * matches() requires the whole line to fit, so only lines that end directly in kB are read.
     */
    public static final Pattern meminfoLinePattern = Pattern.compile("^(\\w+):\\s+(\\d+)\\skB");

    public final TextFile meminfoFile = new TextFile("/proc/meminfo");
    public final ActivityManager activityManager;

    public MemoryMonitor(Context context) {
        activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public MemoryInfo sample() throws Exception {
        try {
            return parseMemoryInfo(meminfoFile.readLines(), activityManager);
        } catch (IOException e) {
            throw new Exception("Couldn't fetch memory info. message: " + e.getMessage());
        }
    }

    @Override
    public MemoryInfo emptySample() {
        return new MemoryInfo();
    }

    public final MemoryInfo parseMemoryInfo(TextFile.Lines lines, ActivityManager activityManager) {
        long totalMemory = 0;
        long freeMemory = 0;
        long cacheMemory = 0;

        for (String line: lines.getLines()) {
            Matcher m = meminfoLinePattern.matcher(line);
            if (!m.matches()) continue;

            // Example: MemTotal: 2048 kB gives 2048 * 1024 = 2097152 bytes; a key absent from the
            // file stays 0.
            if (m.group(1).equals("MemTotal")) {
                totalMemory = Long.parseLong(m.group(2)) * 1024;
            } else if (m.group(1).equals("MemFree")) {
                freeMemory = Long.parseLong(m.group(2)) * 1024;
            } else if (m.group(1).equals("Cached")) {
                cacheMemory = Long.parseLong(m.group(2)) * 1024;
            }
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Arguments in order: total, total minus available, available, free, cached, and the
        // threshold at which the system considers memory low.
        return new MemoryInfo(
                totalMemory, totalMemory - memoryInfo.availMem, memoryInfo.availMem,
                freeMemory, cacheMemory, memoryInfo.threshold
        );
    }
}
