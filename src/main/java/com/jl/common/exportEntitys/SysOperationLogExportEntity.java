/*
 * Flat row of string fields for an operation-log spreadsheet export, with Lombok-generated
 * accessors, builder and all-args constructor. EXCEL_FIELDS_OPERATION_LOG lists the property names
 * in column order, and getExcelHeaders returns localized titles in the same order, so the two
 * arrays pair up by index.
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
 * @Description 操作日志 ---导出实体类
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@ToString
public class SysOperationLogExportEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 序号
     */
    private String serialNumber;

    /**
     * 操作模块
     */
    private String operationModule;

    /**
     * 模块编号
     */
    private String moduleNo;

    /**
     * 操作方式
     */
    private String operationMode;

    /**
     * 操作者
     */
    private String operatorName;

    /**
     * 操作时间
     */
    private String operationTime;

    /**
     * Each entry must keep the position of its header: index 0, serialNumber, pairs with
     * export.operation.1, and so on up to operationTime with export.operation.6.
     */
    public static String[] EXCEL_FIELDS_OPERATION_LOG = {
            "serialNumber", "operationModule", "moduleNo",
            "operationMode", "operatorName", "operationTime"
    };

    public static String[] getExcelHeaders() {
        Locale locale = I18nUtil.getLocal();
        return new String[]{
                I18nUtil.getMessage("export.operation.1", locale),
                I18nUtil.getMessage("export.operation.2", locale),
                I18nUtil.getMessage("export.operation.3", locale),
                I18nUtil.getMessage("export.operation.4", locale),
                I18nUtil.getMessage("export.operation.5", locale),
                I18nUtil.getMessage("export.operation.6", locale)
        };
    }
}
