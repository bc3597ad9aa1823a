/*
 * Builds a 20-digit number from 17 digits of local time to the millisecond plus a 3-digit counter
 * shared by all threads. A counter value of 1234 gives suffix "234".
 */
package com.jl.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工单号生成：时间（到毫秒）加 3 位序号
 */
public class OrderNoGenerator {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    public static String getOrderIdByTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%03d", SEQUENCE.getAndIncrement() % 1000);
    }
}
