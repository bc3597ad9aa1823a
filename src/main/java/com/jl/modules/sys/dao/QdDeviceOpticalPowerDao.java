package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceOpticalPowerEntity;

/**
 * 光功率
 */
public interface QdDeviceOpticalPowerDao extends BaseMapper<QdDeviceOpticalPowerEntity> {

}
