/*
 * Hashes a string into its 32-character lowercase hex MD5 digest using commons-codec.
 */
package com.jl.common.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5加密
 */
public class MD5 {

    /**
     * 32位小写十六进制 MD5（UTF-8）
     */
    public static String MD5Encode(String origin) {
        return DigestUtils.md5Hex(origin);
    }
}
