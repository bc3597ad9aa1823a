package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceCircuitBreakerEntity;

/**
 * 智能空开
 */
public interface QdDeviceCircuitBreakerDao extends BaseMapper<QdDeviceCircuitBreakerEntity> {

}
