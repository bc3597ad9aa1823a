/*
 * Declares a MyBatis-Plus service for QdDeviceMeterTwoEntity records: a device handler, a paged
 * query, and setUpperLower, which takes a whole entity and reports success as a boolean.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMeterTwoEntity;

import java.util.Map;

public interface QdDeviceMeterTwoService extends IService<QdDeviceMeterTwoEntity> {

    void deviceMeterTwo(String deviceNo, QdDeviceEntity device);

    PageUtils queryPage(Map<String, Object> params);

    boolean setUpperLower(QdDeviceMeterTwoEntity qdDeviceMeterTwoEntity);
}
