/*
 * MyBatis-Plus mapper for fixed assets. It inherits basic CRUD and adds paged listing with a
 * count, lookups by id or by bound device and type, reading a table's column metadata, and
 * unbinding assets from a list of device ids.
 */
package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.FixedAssetsEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 固定资产
 */
public interface FixedAssetsDao extends BaseMapper<FixedAssetsEntity> {

	/**
	 * 分页：begin 起始行，limit 条数
	 */
	List<Map<String, Object>> queryPage(Map<String, Object> params);

	int queryTotalCount(Map<String, Object> params);

	Map<String, Object> queryById(Long id);

	Map<String, Object> getAssetsByDeviceId(@Param("deviceId") String deviceId, @Param("type") Integer type);

	/**
	 * 表的列信息
	 */
	List<Map<String, Object>> selectDesc(@Param("databaseName") String databaseName, @Param("tableName") String tableName);

	/**
	 * 解除资产与这些设备的绑定
	 */
	void unbindDevice(List<Long> deviceIds);
}
