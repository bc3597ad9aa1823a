package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceMeterTwoEntity;

import java.util.List;

/**
 * 三相电表
 */
public interface QdDeviceMeterTwoDao extends BaseMapper<QdDeviceMeterTwoEntity> {

	/**
	 * 批量新增，写回各行的 id
	 */
	int insertList(List<QdDeviceMeterTwoEntity> list);
}
