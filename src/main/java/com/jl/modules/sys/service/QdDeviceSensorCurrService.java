/*
 * Declares a MyBatis-Plus service for QdDeviceSensorCurrEntity records, adding a paged query and a
 * handler that takes a device number with its QdDeviceEntity.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceSensorCurrEntity;

import java.util.Map;

public interface QdDeviceSensorCurrService extends IService<QdDeviceSensorCurrEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceSensorCurrent(String deviceNo, QdDeviceEntity device);
}
