/*
 * Static helpers that convert numbers, optical power values and IPv4 addresses to and from the
 * uppercase hex text used in device frames.
 */
package com.jl.modules.netty.utils;

/**
 * 报文编码转换：十六进制文本（大写）
 */
public class ConvertCode {

    /**
     * 十进制转十六进制，左补 0 到偶数位：2 → 02，999 → 03E7
     */
    public static String decimal2fitHex(long num) {
        String hex = Long.toHexString(num).toUpperCase();
        // Negative input yields 16 two's-complement digits, which is already an even count.
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * 整数转定长十六进制（byteCount 个字节，超出取低位，负数为补码）：(9600,4) → 00002580
     */
    public static String intToHexString(int value, int byteCount) {
        // Formats the sign-extended long as 16 hex digits and keeps the last byteCount × 2; for
        // example, (-1, 2) gives FFFF. A byteCount above 8 makes the start index negative and
        // throws.
        String hex = String.format("%016X", (long) value);
        return hex.substring(16 - byteCount * 2);
    }

    /**
     * 左补字符到指定长度
     */
    public static String fill(String input, int size, char symbol) {
        StringBuilder sb = new StringBuilder(input);
        // Input already at or over size is returned unchanged.
        while (sb.length() < size) {
            sb.insert(0, symbol);
        }
        return sb.toString();
    }

    /**
     * 光功率原始值（2 字节十六进制，单位 0.01dBm，偏移 70dBm）转页面显示值：1388 → -20.00
     */
    public static String hexString2web(String hex) {
        // 0x1388 = 5000, and 5000 / 100 − 70 = −20.00; 0x0000 gives −70.00.
        return String.format("%.2f", Integer.parseInt(hex, 16) / 100.0 - 70);
    }

    /**
     * 页面光功率值转原始值（2 字节十六进制）：-20 → 1388
     */
    public static String web2hexString(double value) {
        // Rounds to the nearest 0.01 dBm. Results outside 0 to 65535 keep only their low two
        // bytes.
        return intToHexString((int) Math.round((value + 70) * 100), 2);
    }

    /**
     * IPv4 地址转 4 字节十六进制：192.168.1.100 → C0A80164
     */
    public static String ipToHex(String ip) {
        StringBuilder hex = new StringBuilder();
        for (String octet : ip.split("\\.")) {
            // Each octet becomes one byte. A value above 255 keeps only its low byte, so 256 gives
            // 00.
            hex.append(intToHexString(Integer.parseInt(octet), 1));
        }
        return hex.toString();
    }

    /**
     * 4 字节十六进制转 IPv4 地址：C0A80164 → 192.168.1.100
     */
    public static String hexToIp(String hex) {
        StringBuilder ip = new StringBuilder();
        // Reads only the first 8 characters, and shorter input throws.
        for (int i = 0; i < 8; i += 2) {
            ip.append(i == 0 ? "" : ".").append(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return ip.toString();
    }
}
