package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceMacEntity;

/**
 * MAC绑定
 */
public interface QdDeviceMacDao extends BaseMapper<QdDeviceMacEntity> {

	/**
	 * 解除绑定：类型置 0
	 */
	int unboundById(String id);
}
