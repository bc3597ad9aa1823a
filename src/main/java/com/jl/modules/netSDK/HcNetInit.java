/*
 * Wraps the camera SDK as static calls. SDK initialisation runs lazily before the first login,
 * successful logins are recorded by camera IP, and logout removes the handle from that record.
 */
package com.jl.modules.netSDK;

import hcnetsdk.HCNetSDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 摄像机 SDK：初始化、登录、布防、注销；登录句柄按摄像机 IP 记下
 */
public class HcNetInit {
    private static final HCNetSDK sdk = HCNetSDK.INSTANCE;
    private static final Map<String, Integer> map = new ConcurrentHashMap<>();
    /**
     * Guarded by the synchronized init method.
     */
    private static boolean init;

    private static synchronized boolean init() {
        if (!init) {
            // Stays false after a failed initialisation, so the next login attempt retries it.
            init = sdk.NET_DVR_Init();
        }
        return init;
    }

    /**
     * 登录，返回登录句柄，失败为 -1
     */
    public static int deviceRegister(String ip, String userName, String password, int port) {
        if (!init()) {
            return -1;
        }
        int logId = sdk.NET_DVR_Login_V30(ip, (short) port, userName, password);
        if (logId >= 0) {
            // A second successful login from the same IP replaces the earlier handle in the map.
            map.put(ip, logId);
        }
        return logId;
    }

    /**
     * 布防，返回布防句柄，失败为 -1
     */
    public static int setupAlarmChan(int logId, String ip) {
        return sdk.NET_DVR_SetupAlarmChan_V30(logId);
    }

    /**
     * 摄像机 IP 到登录句柄
     */
    public static Map<String, Integer> getMap() {
        return map;
    }

    public static void logout(int logId) {
        sdk.NET_DVR_Logout(logId);
        // Removes one map entry whose value equals this handle.
        map.values().remove(logId);
    }
}
