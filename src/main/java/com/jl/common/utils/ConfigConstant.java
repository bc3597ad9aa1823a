package com.jl.common.utils;

/**
 * 摄像头发现所用的 UDP 端口
 */
public class ConfigConstant {
    /** 海康摄像头发现 */
    public static final int HP_IPC_UPD_PORT = 37020;
    /** 大华摄像头发现 */
    public static final int DH_IPC_UPD_PORT = 37810;
    /** 宇视摄像头发现：本地端口 */
    public static final int YS_IPC_UPD_PORT_A = 3702;
    /** 宇视摄像头发现：探测发往的端口 */
    public static final int YS_IPC_UPD_PORT_B = 3702;
}
