package com.meltadex.admin.common.utils;

import java.util.UUID;

/**
 * 全局工具类
 */
public class GlobalUtils {

    /**
     * 32 位 UUID（无横线）
     * @return uuid
     */
    public static String getUUID() {
        // Removing the four hyphens leaves 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
