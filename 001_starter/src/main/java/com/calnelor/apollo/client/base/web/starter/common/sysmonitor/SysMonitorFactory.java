/*
 * Returns a system monitor for the running operating system, a Windows one or a Linux one.
 */
package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

import org.apache.commons.lang3.SystemUtils;

/**
 * 系统监控简单工厂
 * 
 */
public class SysMonitorFactory {

    private SysMonitorFactory() {
    }

    public static ISysMonitor getSysMonitor() {
        ISysMonitor monitor = null;
        if (SystemUtils.IS_OS_WINDOWS) {
            monitor = new WinSysMonitor();
        }
        if (SystemUtils.IS_OS_LINUX) {
            monitor = new LinuxSysMonitor();

        }
        // On any other operating system neither check matches and callers get null.
        return monitor;
    }
}
