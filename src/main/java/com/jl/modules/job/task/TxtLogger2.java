/*
 * Appends timestamped lines to one text file per device serial number. The static log method can
 * be called from anywhere, and its directory changes from the default to the configured path once
 * Spring constructs the bean.
 */
package com.jl.modules.job.task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 设备上报数据的文本日志：每台设备一个文件 目录/序列号.txt，每行为时间加内容；目录取自 jldyx.txtLogPath
 */
@Component
public class TxtLogger2 {
    private static final Logger log = LoggerFactory.getLogger(TxtLogger2.class);
    /**
     * The default applies to any log call made before the bean is constructed.
     */
    private static Path directory = Paths.get("logs/device");

    public TxtLogger2(@Value("${jldyx.txtLogPath}") String txtLogPath) {
        // The constructor writes a static field, so the configured path applies to every static
        // call after startup.
        directory = Paths.get(txtLogPath);
    }

    /**
     * Synchronized on the class, so concurrent calls write one at a time and lines from different
     * threads never interleave.
     */
    public static synchronized void log(String line, String serialNumber) {
        try {
            // Does nothing when the directory already exists, and recreates it if it was removed
            // while running.
            Files.createDirectories(directory);
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "    " + line + System.lineSeparator();
            // CREATE plus APPEND makes the file on its first line and appends afterwards. Each
            // line is the timestamp, four spaces, the text and the platform line separator,
            // written as UTF-8.
            Files.write(directory.resolve(serialNumber + ".txt"), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // Failures are only logged and are never thrown to the caller.
            log.error("写设备日志失败：" + e.getMessage());
        }
    }
}
