/*
 * Builds the map for an unfiltered list query: page 1, limit 100000. Query turns this into offset
 * (1-1)*100000 = 0.
 */
package com.jl.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询参数工具
 */
public class MapUtil {

    /**
     * 不带条件的查询参数：第 1 页，取全部（至多 100000 条）
     */
    public static Map<String, Object> getEmptyParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("limit", 100000);
        return params;
    }
}
