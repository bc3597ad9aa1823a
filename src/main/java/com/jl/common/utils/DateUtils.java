/*
 * Static date helpers for formatting, duration text and day bounds. All of them use the JVM
 * default time zone through Calendar and SimpleDateFormat.
 */
package com.jl.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理
 */
public class DateUtils {

    /**
     * 按格式输出日期，日期为空时返回 null
     */
    public static String format(Date date, String pattern) {
        // A new formatter is built on each call because a SimpleDateFormat cannot safely be shared
        // between threads.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 两个时间相差多久：X天Y小时Z分钟W秒（为 0 的大单位省略）
     */
    public static String getTimeDifference(Date later, Date earlier) {
        // Milliseconds are truncated. 90061 s gives 1天1小时1分钟1秒 and 125 s gives 2分钟5秒, while 86405
        // s keeps the inner zeros: 1天0小时0分钟5秒.
        long seconds = (later.getTime() - earlier.getTime()) / 1000;
        long days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        return sb.append(seconds % 60).append("秒").toString();
    }

    /**
     * 当天 00:00:00.000
     */
    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天 23:59:59.999
     */
    public static Date getEndOfDay(Date date) {
        // The start of the day plus 86,399,999 ms lands on 23:59:59.999 of the same day.
        return new Date(getStartOfDay(date).getTime() + 86400000L - 1);
    }
}
