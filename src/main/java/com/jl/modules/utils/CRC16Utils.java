/*
 * Exposes ConvertCode's decimal-to-hex conversion under this class; nothing here computes a
 * checksum.
 */
package com.jl.modules.utils;

import com.jl.modules.netty.utils.ConvertCode;

/**
 * 报文校验与编码工具
 */
public class CRC16Utils {

    /**
     * 十进制转十六进制，左补 0 到偶数位（同 ConvertCode.decimal2fitHex）
     */
    public static String decimal2fitHex(long num) {
        return ConvertCode.decimal2fitHex(num);
    }
}
