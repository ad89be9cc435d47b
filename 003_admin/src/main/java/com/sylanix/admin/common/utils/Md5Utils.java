package com.sylanix.admin.common.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * MD5工具
 */
public class Md5Utils {

    /**
     * MD5摘要，32位小写十六进制
     */
    public static String encrypt(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
