/*
 * One alert row for Excel export. ExportExcelUtils reads each property named in EXCEL_FIELDS_ALERT
 * through its getter and writes it under the header at the same index. Every value is a string, so
 * dates and statuses have to be formatted before the row is built.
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
 * 告警导出行
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@ToString
public class QdAlertExportEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String deviceSn;
    private String regionName;
    private String ip;
    private String address;
    private String alertName;
    private String describe;
    private String alertType;
    private String status;
    private String createTime;
    private String disposeTime;

    /**
     * This order must match getExcelHeaders, because column i holds the property named at index i.
     */
    public static String[] EXCEL_FIELDS_ALERT = {
            "deviceSn", "regionName", "ip", "address", "alertName", "describe", "alertType", "status", "createTime", "disposeTime"
    };

    public static String[] getExcelHeaders() {
        // Keys export.alert.1 to export.alert.10 are resolved in the current locale on each call,
        // so the header text follows the requesting user's language.
        Locale locale = I18nUtil.getLocal();
        return new String[]{
                I18nUtil.getMessage("export.alert.1", locale),
                I18nUtil.getMessage("export.alert.2", locale),
                I18nUtil.getMessage("export.alert.3", locale),
                I18nUtil.getMessage("export.alert.4", locale),
                I18nUtil.getMessage("export.alert.5", locale),
                I18nUtil.getMessage("export.alert.6", locale),
                I18nUtil.getMessage("export.alert.7", locale),
                I18nUtil.getMessage("export.alert.8", locale),
                I18nUtil.getMessage("export.alert.9", locale),
                I18nUtil.getMessage("export.alert.10", locale)
        };
    }
}
