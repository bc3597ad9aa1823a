/*
 * Declares a MyBatis-Plus service for QdDeviceMeterEntity records, adding a handler that takes a
 * device number with its QdDeviceEntity, and a paged query.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMeterEntity;

import java.util.Map;

public interface QdDeviceMeterService extends IService<QdDeviceMeterEntity> {

    void deviceMeter(String deviceNo, QdDeviceEntity device);

    PageUtils queryPage(Map<String, Object> params);

}
