package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceWaterPumpEntity;

/**
 * 水泵与风机
 */
public interface QdDeviceWaterPumpDao extends BaseMapper<QdDeviceWaterPumpEntity> {

}
