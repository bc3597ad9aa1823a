package com.jl.modules.sys.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * 工作台接口
 */
@Mapper
public interface WorkbenchDao {
    /**
     * 获取告警图表
     * @return
     */
    List<Map<String,Object>> getAlertChart();
}
