package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceMeterEntity;

import java.util.List;

/**
 * 电表
 */
public interface QdDeviceMeterDao extends BaseMapper<QdDeviceMeterEntity> {

	/**
	 * 批量新增，写回各行的 id
	 */
	int insertList(List<QdDeviceMeterEntity> list);
}
