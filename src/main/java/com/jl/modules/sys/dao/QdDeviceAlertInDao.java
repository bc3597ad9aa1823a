package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;

/**
 * 设备内部告警
 */
public interface QdDeviceAlertInDao extends BaseMapper<QdDeviceAlertInEntity> {

}
