package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceSensorVolEntity;

/**
 * 电压变送器
 */
public interface QdDeviceSensorVolDao extends BaseMapper<QdDeviceSensorVolEntity> {

}
