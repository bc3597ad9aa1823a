/*
 * The contract for read-only system information, returned as key-value maps per area.
 */
package com.jl.modules.config.service;

import java.util.Map;

/**
 * 信息配置：来自配置文件的数据库、登录、地图与网络信息
 */
public interface SysInfoService {

    Map<String, String> getDbInfo();

    Map<String, String> getLoginInfo();

    Map<String, String> getMapUrlInfo();

    Map<String, Object> getNetworkInfo();
}
