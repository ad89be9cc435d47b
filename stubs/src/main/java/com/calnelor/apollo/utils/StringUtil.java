/*
 * Stand-in for the message platform SDK's StringUtil.
 */
package com.calnelor.apollo.utils;

public class StringUtil {
    /**
     * The text itself, or "" for null.
     */
    public static String nullDefaultValue(String s) {
        return s == null ? "" : s;
    }
}
