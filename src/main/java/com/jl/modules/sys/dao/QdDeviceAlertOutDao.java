package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;

/**
 * 设备外部告警
 */
public interface QdDeviceAlertOutDao extends BaseMapper<QdDeviceAlertOutEntity> {

}
