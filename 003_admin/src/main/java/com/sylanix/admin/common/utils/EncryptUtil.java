/*
 * Hashes the text's UTF-8 bytes, so the same non-ASCII text gives the same digest on any platform.
 * Null text throws NullPointerException.
 */
package com.sylanix.admin.common.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * 加密工具
 */
public class EncryptUtil {

    /**
     * MD5摘要，32位小写十六进制
     */
    public static String md5Encrypt(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
