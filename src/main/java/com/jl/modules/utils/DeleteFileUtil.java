/*
 * Deletes a regular file by path; a directory or a missing path gives false and is left alone.
 */
package com.jl.modules.utils;

import java.io.File;

/**
 * 删除文件
 */
public class DeleteFileUtil {

    /**
     * 删除文件，文件不存在时返回 false
     */
    public static boolean delete(String fileName) {
        File file = new File(fileName);
        return file.isFile() && file.delete();
    }
}
