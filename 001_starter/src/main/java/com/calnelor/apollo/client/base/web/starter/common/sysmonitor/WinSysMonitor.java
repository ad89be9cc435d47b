/*
 * Computes Windows usage from the JDK's operating-system MXBean and from the sizes of all
 * file-system roots. The MXBean is fetched once and reused for every call.
 */
package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * Windows 性能采集：操作系统 MXBean 与各盘符合计
 */
public class WinSysMonitor implements ISysMonitor {

    private final com.sun.management.OperatingSystemMXBean os =
            (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

    @Override
    public double getCpuUsage() {
        // The MXBean load is a fraction from 0 to 1, scaled here to a percentage.
        return os.getSystemCpuLoad() * 100;
    }

    @Override
    public double getDiskUsage() {
        double total = 0;
        double used = 0;
        for (File root : File.listRoots()) {
            total += root.getTotalSpace();
            used += root.getTotalSpace() - root.getUsableSpace();
        }
        // Disk usage is summed over every drive, not averaged per drive; with no roots or zero
        // total space it gives NaN.
        return total == 0 ? Double.NaN : used * 100 / total;
    }

    @Override
    public double getMemUsage() {
        double total = os.getTotalPhysicalMemorySize();
        return (total - os.getFreePhysicalMemorySize()) * 100 / total;
    }
}
