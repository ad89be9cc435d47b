package com.meltadex.admin.common.utils;

import org.springframework.util.DigestUtils;

import java.nio.charset.StandardCharsets;

/**
 * MD5 工具类
 */
public class Md5Utils {

    /**
     * MD5 散列（UTF-8），小写十六进制
     * @param source 明文
     * @return 密文
     */
    public static String encrypt(String source) {
        // Always 32 lowercase hex characters; a null source throws NullPointerException.
        return DigestUtils.md5DigestAsHex(source.getBytes(StandardCharsets.UTF_8));
    }
}
