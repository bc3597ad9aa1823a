/*
 * MyBatis-Plus mapper for alert records. It adds listing and counting, statistics per alert type
 * and number, the distinct types for drop-down lists, pie data for one device, and trimming to the
 * newest maxCount rows.
 */
package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdAlertEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 告警信息
 */
public interface QdAlertDao extends BaseMapper<QdAlertEntity> {

	/**
	 * 告警列表（含设备 IP、地址），条件见 mapper；无 limit 时返回全部
	 */
	List<QdAlertEntity> queryPageAllAlert(Map<String, Object> params);

	int allAlertCount(Map<String, Object> params);

	/**
	 * 按告警种类统计：alert_type、warnno、count
	 */
	List<Map<String, Object>> alertStatistics(Map<String, Object> params);

	/**
	 * 出现过的告警种类：alert_type、warnno
	 */
	List<Map<String, Object>> selectDropList();

	List<Map<String, Object>> getAlertPieByDeviceId(@Param("deviceId") Long deviceId);

	/**
	 * 只保留最新的 maxCount 条告警
	 */
	int deleteLimit(@Param("maxCount") int maxCount);
}
