/*
 * One work-order row for Excel export. ExportExcelUtils writes a header row from getExcelHeaders,
 * then for each entity the properties named in EXCEL_FIELDS_WORK_ORDER, in that order. The two
 * arrays therefore pair up by index across all 13 columns. Values are plain strings, so times and
 * status labels are formatted by whoever builds the row.
 */
package com.jl.common.exportEntitys;

import com.jl.common.utils.I18nUtil;

import java.io.Serializable;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 工单导出行
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@ToString
public class QdWorkOrderExportEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderNo;
    private String deviceSn;
    private String ip;
    private String regionName;
    private String address;
    private String alertName;
    private String describe;
    private String accountName;
    private String orderType;
    private String status;
    private String createTime;
    private String finishTime;
    private String takenTime;

    /**
     * The names must match the Lombok-generated getters; takenTime, for example, is read through
     * getTakenTime. An unknown name makes the export fail.
     */
    public static String[] EXCEL_FIELDS_WORK_ORDER = {
            "orderNo", "deviceSn", "ip", "regionName", "address", "alertName", "describe", "accountName", "orderType", "status", "createTime", "finishTime", "takenTime"
    };

    public static String[] getExcelHeaders() {
        // Header keys run from export.work.order.1 to export.work.order.13 and are resolved in the
        // locale of the current request.
        Locale locale = I18nUtil.getLocal();
        return new String[]{
                I18nUtil.getMessage("export.work.order.1", locale),
                I18nUtil.getMessage("export.work.order.2", locale),
                I18nUtil.getMessage("export.work.order.3", locale),
                I18nUtil.getMessage("export.work.order.4", locale),
                I18nUtil.getMessage("export.work.order.5", locale),
                I18nUtil.getMessage("export.work.order.6", locale),
                I18nUtil.getMessage("export.work.order.7", locale),
                I18nUtil.getMessage("export.work.order.8", locale),
                I18nUtil.getMessage("export.work.order.9", locale),
                I18nUtil.getMessage("export.work.order.10", locale),
                I18nUtil.getMessage("export.work.order.11", locale),
                I18nUtil.getMessage("export.work.order.12", locale),
                I18nUtil.getMessage("export.work.order.13", locale)
        };
    }
}
