package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceSensorCurrEntity;

/**
 * 电流变送器
 */
public interface QdDeviceSensorCurrDao extends BaseMapper<QdDeviceSensorCurrEntity> {

}
