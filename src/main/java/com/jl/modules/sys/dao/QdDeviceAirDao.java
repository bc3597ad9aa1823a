package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceAirEntity;

/**
 * 空调
 */
public interface QdDeviceAirDao extends BaseMapper<QdDeviceAirEntity> {

}
