/*
 * One device row for Excel import and export, with every value held as text. Export reads the
 * properties named in EXCEL_FIELDS through their getters and labels each column with the header at
 * the same index from getExcelHeaders. Import builds an entity from a row of cell texts through
 * the list constructor. The field declaration order, the constructor's indexes and EXCEL_FIELDS
 * all list the same 22 columns. Adding or moving a field therefore means changing all three, plus
 * the export.device message keys.
 */
package com.jl.common.exportEntitys;

import com.jl.common.utils.I18nUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * @Description 设备 ---导出、导入实体类
 *
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
public class QdDeviceExportEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 序列号
     */
    private String serialNumber;

    /**
     * IP地址
     */
    private String ipAddress;

    /**
     * 子网掩码
     */
    private String subnetMask;

    /**
     * 网关
     */
    private String gateway;

    /**
     * 端口
     */
    private String port;

    /**
     * 状态
     */
    private String state;

    /**
     * 品牌
     */
    private String brand;

    /**
     * 供应商
     */
    private String supplier;

    /**
     * 一级分组
     */
    private String groupOne;

    /**
     * 二级分组
     */
    private String groupTwo;

    /**
     * 三级分组
     */
    private String groupThree;

    /**
     * 定位方式
     */
    private String locationMode;

    /**
     * 安装位置（省）
     */
    private String installLocationOne;

    /**
     * 安装位置（市）
     */
    private String installLocationTwo;

    /**
     * 安装位置（区）
     */
    private String installLocationThree;

    /**
     * 详细地址
     */
    private String detailsAddress;

    /**
     * 经度
     */
    private String longitude;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 温度
     */
    private String temperature;

    /**
     * 湿度
     */
    private String humidity;

    /**
     * 版本
     */
    private String version;

    /**
     * 布防状态
     */
    private String armStatus;

    /**
     * 导入的一行，列的顺序同 EXCEL_FIELDS
     */
    public QdDeviceExportEntity(ArrayList<String> row) {
        // Cell i goes to the i-th declared field through the Lombok all-arguments constructor, so
        // the list needs at least 22 entries. ExcelRead pads each row to the header width, so a
        // 22-column header gives every row enough cells even when trailing cells are blank. A
        // narrower file makes get throw IndexOutOfBoundsException.
        this(row.get(0), row.get(1), row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), row.get(7), row.get(8), row.get(9), row.get(10), row.get(11), row.get(12), row.get(13), row.get(14), row.get(15), row.get(16), row.get(17), row.get(18), row.get(19), row.get(20), row.get(21));
    }

    /**
     * Property names are read by bean access during export. For example, index 1, ipAddress, fills
     * the second column under the export.device.2 header.
     */
    public static String[] EXCEL_FIELDS = {"serialNumber", "ipAddress", "subnetMask", "gateway", "port", "state", "brand", "supplier", "groupOne", "groupTwo", "groupThree", "locationMode", "installLocationOne", "installLocationTwo", "installLocationThree", "detailsAddress", "longitude", "latitude", "temperature", "humidity", "version", "armStatus"};

    public static String[] getExcelHeaders() {
        // The locale is resolved once, so all 22 headers use the same language, the one of the
        // current request.
        Locale locale = I18nUtil.getLocal();
        return new String[]{
                I18nUtil.getMessage("export.device.1", locale),
                I18nUtil.getMessage("export.device.2", locale),
                I18nUtil.getMessage("export.device.3", locale),
                I18nUtil.getMessage("export.device.4", locale),
                I18nUtil.getMessage("export.device.5", locale),
                I18nUtil.getMessage("export.device.6", locale),
                I18nUtil.getMessage("export.device.7", locale),
                I18nUtil.getMessage("export.device.8", locale),
                I18nUtil.getMessage("export.device.9", locale),
                I18nUtil.getMessage("export.device.10", locale),
                I18nUtil.getMessage("export.device.11", locale),
                I18nUtil.getMessage("export.device.12", locale),
                I18nUtil.getMessage("export.device.13", locale),
                I18nUtil.getMessage("export.device.14", locale),
                I18nUtil.getMessage("export.device.15", locale),
                I18nUtil.getMessage("export.device.16", locale),
                I18nUtil.getMessage("export.device.17", locale),
                I18nUtil.getMessage("export.device.18", locale),
                I18nUtil.getMessage("export.device.19", locale),
                I18nUtil.getMessage("export.device.20", locale),
                I18nUtil.getMessage("export.device.21", locale),
                I18nUtil.getMessage("export.device.22", locale)
        };
    }
}
