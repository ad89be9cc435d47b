/*
 * Delegates to EncryptUtil.md5Encrypt, so both always give identical digests.
 */
package com.sylanix.admin.common.utils;

/**
 * MD5工具
 */
public class Md5Utils {

    /**
     * MD5摘要，32位小写十六进制
     */
    public static String encrypt(String text) {
        return EncryptUtil.md5Encrypt(text);
    }
}
