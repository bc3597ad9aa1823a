package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceElectricEntity;

/**
 * 电池
 */
public interface QdDeviceElectricDao extends BaseMapper<QdDeviceElectricEntity> {

}
