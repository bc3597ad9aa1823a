/*
 * Declares MyBatis-Plus mapper methods for device records: BaseMapper supplies generic CRUD, and
 * the added methods look devices up by MAC number, page and count them, and report statistics.
 */
package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.List;
import java.util.Map;

/**
 * 设备管理
 *
 */
public interface QdDeviceDao extends BaseMapper<QdDeviceEntity> {

	/**
	 * 查询设备
	 * @param macNo
	 * @return
	 */
	QdDeviceEntity selectByMacNo(String macNo);

	List<QdDeviceEntity> queryPageAllDevice(Map<String, Object> params);

	int allDeviceCount(Map<String, Object> params);

	List<QdDeviceEntity> getAllDeviceIdAndSN();

	List<Map<String, Object>> deviceStatistics(Map<String, Object> params);

	public Map<String, Object> selectOnlineRate();

	List<Map<String, Object>> selectListMap();
	/**
	 * Returns nothing, so callers cannot tell how many devices were actually unbound.
	 */
	void unbindRegion(List<Long> deviceIds);

	List<Map<String, String>> getDeviceAndRegionCode();
}
