/*
 * A HashMap whose put returns the map itself, so calls chain, as in new MapUtils().put("notifyId",
 * id).
 */
package com.jl.common.utils;

import java.util.HashMap;

/**
 * Map工具类：put 可链式调用
 */
public class MapUtils extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    @Override
    public MapUtils put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
