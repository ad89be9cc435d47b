/*
 * Computes Linux CPU, memory and root-partition usage as percentages from kernel counters and
 * file-system sizes. /proc/stat holds tick counts that keep growing, so CPU usage compares two
 * snapshots taken 200 ms apart. A read failure or interrupted sleep gives NaN instead of an
 * exception.
 */
package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Linux 性能采集：/proc/stat、/proc/meminfo 与根分区
 */
public class LinuxSysMonitor implements ISysMonitor {

    /**
     * 两次采样 /proc/stat 的 cpu 行，间隔 200ms
     */
    @Override
    public double getCpuUsage() {
        try {
            long[] a = cpuTimes();
            Thread.sleep(200);
            long[] b = cpuTimes();
            double total = b[0] - a[0];
            // Busy share of the ticks that passed between samples: a total delta of 1000 with 750
            // idle gives (1000 - 750) * 100 / 1000 = 25; a zero delta gives 0.
            return total <= 0 ? 0 : (total - (b[1] - a[1])) * 100 / total;
        } catch (IOException | InterruptedException e) {
            return Double.NaN;
        }
    }

    /**
     * @return {总时间, 空闲时间(idle + iowait)}
     */
    private static long[] cpuTimes() throws IOException {
        String[] f = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < f.length; i++) {
            total += Long.parseLong(f[i]);
        }
        // Index 0 is the "cpu" label, so the sum starts at 1; fields 4 and 5 are idle and iowait,
        // both counted as idle.
        return new long[]{total, Long.parseLong(f[4]) + Long.parseLong(f[5])};
    }

    @Override
    public double getDiskUsage() {
        File root = new File("/");
        // Usable space is what this JVM may write, so space the file system reserves counts as
        // used.
        return (root.getTotalSpace() - root.getUsableSpace()) * 100.0 / root.getTotalSpace();
    }

    @Override
    public double getMemUsage() {
        try {
            List<String> lines = Files.readAllLines(Paths.get("/proc/meminfo"));
            double total = kb(lines, "MemTotal:");
            // Example: 8,000,000 kB total and 2,000,000 available gives 75; a missing key makes kb
            // return NaN, which carries into the result.
            return (total - kb(lines, "MemAvailable:")) * 100 / total;
        } catch (IOException e) {
            return Double.NaN;
        }
    }

    private static double kb(List<String> lines, String key) {
        for (String line : lines) {
            if (line.startsWith(key)) {
                return Double.parseDouble(line.substring(key.length()).trim().split("\\s+")[0]);
            }
        }
        return Double.NaN;
    }
}
