/*
 * Declares a MyBatis-Plus service for QdDeviceSolarEnergyEntity records: a paged query, a device
 * handler, and a boolean send request with two boxed Double values, so either may be null by type.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceSolarEnergyEntity;

import java.util.Map;

public interface QdDeviceSolarEnergyService extends IService<QdDeviceSolarEnergyEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceSolar(String deviceNo, QdDeviceEntity device);

    boolean nettySendSolar(String deviceNo, Double vol, Double coi);
}
