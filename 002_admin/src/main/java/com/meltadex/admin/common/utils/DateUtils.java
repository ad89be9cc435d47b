package com.meltadex.admin.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日期工具类
 */
public class DateUtils {

    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * 字符串转日期
     * @param s 日期字符串
     * @param pattern 格式，如 yyyyMMdd
     * @return 日期
     * @throws ParseException 格式不符
     */
    public static Date str2Date(String s, String pattern) throws ParseException {
        // A new SimpleDateFormat per call, since instances are not thread-safe; parsing is lenient
        // by default, so an out-of-range field rolls over instead of failing.
        return new SimpleDateFormat(pattern).parse(s);
    }

    /**
     * 生成唯一编号：当前时间（按 pattern 格式）+ 4 位序号
     * @param pattern 时间格式，如 yyyyMMddHHmmss
     * @return 编号
     */
    public static String createUniqueNumber(String pattern) {
        // floorMod keeps the suffix in 0..9999 even after the counter wraps to negative values; a
        // count of 10007 gives "0007". Suffixes repeat every 10,000 calls.
        return new SimpleDateFormat(pattern).format(new Date())
                + String.format("%04d", Math.floorMod(SEQ.getAndIncrement(), 10000));
    }

    /**
     * 当前日期 yyyyMMdd
     * @return 日期字符串
     */
    public static String currentDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
