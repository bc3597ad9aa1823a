package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdTimeSwitchEntity;

/**
 * 定时任务表管理
 *
 */
public interface QdTimeSwitchDao extends BaseMapper<QdTimeSwitchEntity> {
	
}
