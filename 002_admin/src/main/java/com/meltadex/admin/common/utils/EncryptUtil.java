package com.meltadex.admin.common.utils;

import org.apache.shiro.crypto.hash.Md5Hash;

/**
 * 加密工具类
 */
public class EncryptUtil {

    /**
     * MD5 加盐多次散列（shiro Md5Hash），小写十六进制
     * @param source 明文
     * @param salt 盐（用户名）
     * @param iterations 散列次数
     * @return 密文
     */
    public static String md5Encrypt(String source, String salt, int iterations) {
        // The same source, salt and iteration count always give the same hex string, so stored
        // values match only if all three are unchanged.
        return new Md5Hash(source, salt, iterations).toHex();
    }
}
