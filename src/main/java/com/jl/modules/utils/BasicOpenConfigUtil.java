/*
 * Builds the default feature flags and setting flags as fastjson objects with every flag true;
 * getBasicAll nests the two objects under function and deviceSet.
 */
package com.jl.modules.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 未开局设备使用的基础配置
 */
public class BasicOpenConfigUtil {

    /**
     * 基础功能（设备菜单）：总览、控制、输出、告警、内部告警、设置、基础设置、位置设置、关于设备
     */
    public static JSONObject getBasicMenu() {
        JSONObject function = new JSONObject();
        // Each call builds a new object, so a caller can change the result without affecting later
        // calls.
        for (String name : new String[]{"overview", "control", "out", "alert", "alertIn", "set", "settings", "position", "deviceAbout"}) {
            function.put(name, true);
        }
        return function;
    }

    /**
     * 基础设置：重启、恢复出厂、布防撤防
     */
    public static JSONObject getBasicSetting() {
        JSONObject setting = new JSONObject();
        for (String name : new String[]{"restart", "restore", "shield"}) {
            setting.put(name, true);
        }
        return setting;
    }

    /**
     * 完整的基础配置：function 为基础功能，deviceSet 为基础设置
     */
    public static JSONObject getBasicAll() {
        JSONObject config = new JSONObject();
        config.put("function", getBasicMenu());
        config.put("deviceSet", getBasicSetting());
        return config;
    }
}
