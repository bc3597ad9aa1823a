package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceRainEntity;

/**
 * 雨量检测
 */
public interface QdDeviceRainDao extends BaseMapper<QdDeviceRainEntity> {

}
