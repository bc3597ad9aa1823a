/*
 * Lists the device's internal alarm numbers and turns a warnno into a localized name. A listed
 * number uses the message key alarm.type.<warnno>; any other number uses alarm.type.other filled
 * with the number, so each constant needs a matching message.
 */
package com.jl.modules.utils;

import com.jl.common.utils.I18nUtil;

/**
 * 设备内部告警种类：告警编号 warnno 与名称（消息 alarm.type.编号）
 */
public enum AlarmType {
    /** 交流输出告警 */
    AC_OUT(1),
    /** 直流输出告警 */
    DC_OUT(2),
    /** 市电断电 */
    CUT_OFF(3),
    /** 门禁（子编号 1-16 为各路门磁） */
    DEVICE_ACCESS(4),
    /** 交换机端口断开（子编号为端口） */
    SWITCH_LINK_DOWN(5),
    /** 设备链路中断（离线） */
    FIBER_LINK(6),
    /** 收光功率告警（子编号 1=端子9 2=端子10） */
    OPTICAL_FIBER_1(20),
    /** 发光功率告警 */
    OPTICAL_FIBER_2(21),
    /** 收光功率预警 */
    OPTICAL_FIBER_3(22),
    /** 发光功率预警 */
    OPTICAL_FIBER_4(23);

    private final int warnno;

    AlarmType(int warnno) {
        this.warnno = warnno;
    }

    public int getWarnno() {
        return warnno;
    }

    /**
     * 告警名称（当前语言）；未列出的编号为“告警 编号”
     */
    public static String getI18nStringByWarnno(int warnno) {
        // A linear scan; the key uses the number itself, e.g. 6 gives alarm.type.6, while 7 is not
        // listed and falls through to alarm.type.other.
        for (AlarmType type : values()) {
            if (type.warnno == warnno) {
                return I18nUtil.getMessage("alarm.type." + warnno);
            }
        }
        return I18nUtil.getMessage("alarm.type.other", new Object[]{warnno});
    }

    public static String getI18nStringByWarnno(String warnno) {
        // parseInt accepts leading zeros, so "06" finds 6; null or non-digit text throws
        // NumberFormatException.
        return getI18nStringByWarnno(Integer.parseInt(warnno));
    }
}
