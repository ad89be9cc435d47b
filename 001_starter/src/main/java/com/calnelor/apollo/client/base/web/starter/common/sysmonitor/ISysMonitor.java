/*
 * Contract for sampling system CPU, disk and memory usage as percentages.
 */
package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

/**
 * 系统性能采集，均为使用率百分比
 */
public interface ISysMonitor {

    double getCpuUsage();

    double getDiskUsage();

    double getMemUsage();
}
