/*
 * Checks trimmed strings against an IPv4 pattern and a decimal-number pattern. Both methods return
 * true for null.
 */
package com.jl.common.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexUtils {
    /**
     * The same octet rule as IPUtils: 0 to 255, no leading zeros.
     */
    private static final Pattern IP = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Accepts "-3.5" and "42"; rejects ".5", "+1" and "1e3".
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * 不是 IPv4 地址（含空）
     */
    public static boolean isNotIP(String value) {
        return value == null || !IP.matcher(value.trim()).matches();
    }

    /**
     * 不是数字（含空）
     */
    public static boolean isNotNumber(String value) {
        return value == null || !NUMBER.matcher(value.trim()).matches();
    }
}
