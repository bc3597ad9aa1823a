/*
 * MyBatis-Plus mapper for work orders. It adds status changes keyed by alert ids and order ids for
 * an alert type and number. It also covers paged listing with a count, drop-down values,
 * statistics for sections, pies, lines and persons, home-page data, and trimming to a maximum row
 * count.
 */
package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdWorkOrderEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 工单
 */
public interface QdWorkOrderDao extends BaseMapper<QdWorkOrderEntity> {

	/**
	 * 按告警id修改工单状态
	 */
	int updateStatus(@Param("status") int status, @Param("alertIds") List<Long> alertIds);

	/**
	 * 某种告警的工单id
	 */
	List<String> selectIdByTypeAndWarnno(@Param("alertType") int alertType, @Param("warnno") int warnno);

	int allWorkOrderCount(Map<String, Object> params);

	/**
	 * 工单列表（含设备 IP、地址、维护人员），条件见 mapper；无 limit 时返回全部
	 */
	List<QdWorkOrderEntity> queryPageAllWorkOrder(Map<String, Object> params);

	List<Map<String, Object>> selectDropList();

	List<Map<String, Object>> workOrderStatisticsSection(Map<String, Object> params);

	int deleteLimit(@Param("maxCount") int maxCount);

	List<Map<String, Object>> getOrderPieByDeviceId(@Param("deviceId") Long deviceId);

	List<Map<String, Object>> getOrderPieByDeviceIdAndDate(Map<String, Object> params);

	List<Map<String, Object>> getAllOrderLineStatistics(Map<String, Object> params);

	List<Map<String, Object>> getAllPersonStatistics(Map<String, Object> params);

	List<Map<String, Object>> getOrderDataHome();
}
