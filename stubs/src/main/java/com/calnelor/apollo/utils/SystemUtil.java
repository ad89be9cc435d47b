/*
 * Stand-in for the message platform SDK's SystemUtil.
 */
package com.calnelor.apollo.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemUtil {
    /**
     * This machine's address, or 127.0.0.1 when it can't be found.
     */
    public static String getIPAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}
