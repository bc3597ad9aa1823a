/*
 * Delegates decimal-to-hex conversion to ConvertCode, so both methods return the same string.
 */
package com.jl.modules.utils;

import com.jl.modules.netty.utils.ConvertCode;

/**
 * 字节工具
 */
public class ByteUtil {

    /**
     * 十进制转十六进制，左补 0 到偶数位（同 ConvertCode.decimal2fitHex）
     */
    public static String decimal2fitHex(long num) {
        return ConvertCode.decimal2fitHex(num);
    }
}
