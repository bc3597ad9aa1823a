/*
 * One maintenance-account row for Excel. Export uses the property names in EXCEL_FIELDS_ACCOUNT
 * with headers from getExcelHeaders, and import goes through the list constructor. Both arrays and
 * the constructor follow the same five-column order.
 */
package com.jl.common.exportEntitys;

import com.jl.common.utils.I18nUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 维护人员导出/导入行
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@ToString
public class QdAccountExportEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private String name;
    private String phone;
    private String email;
    //启用 Y / 停用 N
    private String status;

    public static String[] EXCEL_FIELDS_ACCOUNT = {
            "account", "name", "phone", "email", "status"
    };

    /**
     * 导入：按 EXCEL_FIELDS_ACCOUNT 的列顺序读取一行
     */
    public QdAccountExportEntity(ArrayList<String> row) {
        // Delegates to the all-arguments constructor, whose parameters follow the field
        // declaration order. The row needs at least five cells, or get throws
        // IndexOutOfBoundsException.
        this(row.get(0), row.get(1), row.get(2), row.get(3), row.get(4));
    }

    public static String[] getExcelHeaders() {
        // The headers use keys export.account.1 to export.account.5 in field order, resolved in
        // the current request's locale.
        Locale locale = I18nUtil.getLocal();
        return new String[]{
                I18nUtil.getMessage("export.account.1", locale),
                I18nUtil.getMessage("export.account.2", locale),
                I18nUtil.getMessage("export.account.3", locale),
                I18nUtil.getMessage("export.account.4", locale),
                I18nUtil.getMessage("export.account.5", locale)
        };
    }
}
