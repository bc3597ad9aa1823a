/*
 * Writes a list of beans straight to the HTTP response as an .xls download.
 */
package com.jl.common.utils;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 导出 Excel（.xls）：第一行为表头，其后每个对象一行，按属性名取值
 */
public class ExportExcelUtils {

    public static void export(HttpServletResponse response, List<?> list, String fileName, String[] headers, String[] fields) {
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            for (int i = 0; i < headers.length; i++) {
                header.createCell(i).setCellValue(headers[i]);
            }
            for (int r = 0; r < list.size(); r++) {
                Row row = sheet.createRow(r + 1);
                // Values are read by property name through getters, so each fields[i] must match a
                // getter. Header column i pairs with fields[i].
                BeanWrapperImpl bean = new BeanWrapperImpl(list.get(r));
                for (int i = 0; i < fields.length; i++) {
                    Object value = bean.getPropertyValue(fields[i]);
                    // Nulls become empty cells, and every other value is written as its toString
                    // text.
                    row.createCell(i).setCellValue(value == null ? "" : value.toString());
                }
            }
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()) + ".xls");
            OutputStream out = response.getOutputStream();
            workbook.write(out);
            out.flush();
        } catch (Exception e) {
            // Any failure, including an unreadable property, is rethrown unchecked with the
            // original cause attached.
            throw new IllegalStateException("导出Excel失败：" + e.getMessage(), e);
        }
    }
}
