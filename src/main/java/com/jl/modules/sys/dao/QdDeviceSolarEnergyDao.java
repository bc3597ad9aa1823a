package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceSolarEnergyEntity;

/**
 * 太阳能
 */
public interface QdDeviceSolarEnergyDao extends BaseMapper<QdDeviceSolarEnergyEntity> {

}
