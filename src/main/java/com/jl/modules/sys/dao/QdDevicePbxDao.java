/*
 * Mapper for device switch ports. It adds batch insert with generated ids and a status update
 * covering one device's ports.
 */
package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDevicePbxEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 设备交换机端口
 */
public interface QdDevicePbxDao extends BaseMapper<QdDevicePbxEntity> {

	/**
	 * 批量新增，写回各行的 id
	 */
	int insertList(List<QdDevicePbxEntity> list);

	/**
	 * The int result is the number of rows the update changed.
	 */
	int updateStatusByDeviceId(@Param("deviceId") Long deviceId, @Param("status") Integer status);
}
