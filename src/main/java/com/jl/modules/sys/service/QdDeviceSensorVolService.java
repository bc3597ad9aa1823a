/*
 * Declares a MyBatis-Plus service for QdDeviceSensorVolEntity records, adding a paged query and a
 * handler that takes a device number with its QdDeviceEntity.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceSensorVolEntity;

import java.util.Map;

public interface QdDeviceSensorVolService extends IService<QdDeviceSensorVolEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceSensorVol(String deviceNo, QdDeviceEntity device);
}
