/*
 * Turns an uploaded .xls or .xlsx file into rows of trimmed cell text. It also wraps a local file
 * as a MultipartFile so that file can go through the same reader. readExcel returns null instead
 * of throwing when parsing fails, so callers must check for null.
 */
package com.jl.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 读取 Excel（.xls 与 .xlsx）
 */
public class ExcelRead {

    /**
     * 读取第一个工作表，跳过表头行，每行为各单元格的文本（至少与表头行同宽，空单元格为空文本）；不是 Excel 文件时返回 null
     */
    public List<ArrayList<String>> readExcel(MultipartFile file) throws IOException {
        DataFormatter formatter = new DataFormatter();
        // WorkbookFactory picks the format from the content, not from the file name. The stream
        // and the workbook are both closed when the block ends.
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            List<ArrayList<String>> rows = new ArrayList<>();
            // Reading starts one past the first row, which is taken as the header. Undefined rows
            // come back null and are skipped.
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                ArrayList<String> cells = new ArrayList<>();
                // getLastCellNum is one past the last cell index, and the width is the larger of
                // this row and the header. A 5-column header and a row with 3 cells give 5
                // entries, the last two empty.
                for (int c = 0; c < Math.max(row.getLastCellNum(), sheet.getRow(sheet.getFirstRowNum()).getLastCellNum()); c++) {
                    cells.add(formatter.formatCellValue(row.getCell(c)).trim());
                }
                rows.add(cells);
            }
            return rows;
        } catch (IOException | RuntimeException e) {
            // A damaged file or a sheet without a header row ends here as null.
            return null;
        }
    }

    /**
     * 把本地文件包装为 MultipartFile
     */
    public static MultipartFile getMultipartFile(File file) throws IOException {
        // The whole file is read into memory once. Each getInputStream call returns a fresh stream
        // over the same bytes, so the content can be read more than once.
        byte[] content = Files.readAllBytes(file.toPath());
        return new MultipartFile() {
            @Override
            public String getName() {
                return file.getName();
            }

            @Override
            public String getOriginalFilename() {
                return file.getName();
            }

            @Override
            public String getContentType() {
                return null;
            }

            @Override
            public boolean isEmpty() {
                return content.length == 0;
            }

            @Override
            public long getSize() {
                return content.length;
            }

            @Override
            public byte[] getBytes() {
                return content;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(content);
            }

            @Override
            public void transferTo(File dest) throws IOException {
                Files.write(dest.toPath(), content);
            }
        };
    }
}
