package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceOutEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 设备输出口
 */
public interface QdDeviceOutDao extends BaseMapper<QdDeviceOutEntity> {

	/**
	 * 批量新增，写回各行的 id
	 */
	int insertList(List<QdDeviceOutEntity> list);

	/**
	 * 设备所有输出口的状态
	 */
	void updateStatusByDeviceId(@Param("deviceId") Long deviceId, @Param("status") Integer status);
}
