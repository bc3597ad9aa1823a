/*
 * Saves uploaded multipart files into a folder under a base directory and returns their web-style
 * paths. The base directory is a static field that defaults to the working directory, so
 * setFilePath changes it for every later upload in the JVM.
 */
package com.jl.modules.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传：保存到 根目录/dir 下，返回 {"path": [以 / 开头的相对地址]}
 */
public class FileUploadUtils {
    private static String filePath = System.getProperty("user.dir");

    public static void setFilePath(String path) {
        filePath = path;
    }

    /**
     * @param mode 2：以随机名保存（保留扩展名），其他：保留原文件名
     */
    public static JSONObject upload(MultipartFile[] files, HttpServletRequest request, String dir, int mode) throws IOException {
        // The folder and its parents are created on first use; if that fails, the upload stops
        // before any file is written.
        File folder = new File(filePath, dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("无法创建目录：" + folder);
        }
        List<String> paths = new ArrayList<>();
        for (MultipartFile file : files) {
            // getName drops any directory part of the client's file name, so every file lands
            // directly in folder.
            String name = new File(file.getOriginalFilename()).getName();
            if (mode == 2) {
                int dot = name.lastIndexOf('.');
                // The extension is taken from the last dot, e.g. photo.jpg.png keeps .png; a name
                // without a dot gets no extension.
                name = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : name.substring(dot));
            }
            // The absolute path keeps transferTo from resolving a relative name against the
            // container's temporary location.
            file.transferTo(new File(folder, name).getAbsoluteFile());
            // Slashes at either end of dir are trimmed, e.g. dir /upload/img/ and a.png give
            // /upload/img/a.png.
            paths.add("/" + dir.replaceAll("^/+|/+$", "") + "/" + name);
        }
        JSONObject json = new JSONObject();
        json.put("path", paths);
        return json;
    }
}
