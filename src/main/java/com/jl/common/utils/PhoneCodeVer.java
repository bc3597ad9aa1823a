package com.jl.common.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneCodeVer {
    /** 手机号：可带 + 号的 6 到 15 位数字（中国大陆为 1 开头的 11 位） */
    private static final Pattern PHONE = Pattern.compile("\\+?\\d{6,15}");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
