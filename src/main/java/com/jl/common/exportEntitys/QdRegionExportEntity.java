/*
 * One group row for Excel import and export. EXCEL_FIELDS_GROUP lists the ten exported properties
 * in column order. parentRegionId is left out of that list, so it is never written to a file.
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
 * 分组导出/导入行
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@ToString
public class QdRegionExportEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String regionCode;
    private String regionName;
    private String leaderName;
    private String leaderPhone;
    private String province;
    private String city;
    private String town;
    private String address;
    //启用 Y / 停用 N
    private String status;
    private String sortNumber;
    //导入时按编号找到的上级分组id，不导出
    private String parentRegionId;

    public static String[] EXCEL_FIELDS_GROUP = {
            "regionCode", "regionName", "leaderName", "leaderPhone", "province", "city", "town", "address", "status", "sortNumber"
    };

    /**
     * 导入：按 EXCEL_FIELDS_GROUP 的列顺序读取一行
     */
    public QdRegionExportEntity(ArrayList<String> row) {
        // The eleventh argument leaves parentRegionId null because the file has no such column. A
        // row with fewer than ten cells makes get throw.
        this(row.get(0), row.get(1), row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), row.get(7), row.get(8), row.get(9), null);
    }

    public static String[] getExcelHeaders() {
        Locale locale = I18nUtil.getLocal();
        // The header count follows the field list, so ten fields produce keys export.group.1
        // through export.group.10.
        String[] headers = new String[EXCEL_FIELDS_GROUP.length];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = I18nUtil.getMessage("export.group." + (i + 1), locale);
        }
        return headers;
    }
}
