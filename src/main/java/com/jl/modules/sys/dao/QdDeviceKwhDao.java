/*
 * Mapper for device electricity records, adding one parameterless report query to BaseMapper's
 * generic CRUD.
 */
package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceKwhEntity;

import java.util.List;

/**
 * 设备电量管理
 *
 */
public interface QdDeviceKwhDao extends BaseMapper<QdDeviceKwhEntity> {
    List<QdDeviceKwhEntity> getPowerReport();
}
