/*
 * Declares a MyBatis-Plus service for QdDeviceElectricEntity records, adding a paged query and a
 * handler that takes a device number with its QdDeviceEntity.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceElectricEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.Map;

public interface QdDeviceElectricService extends IService<QdDeviceElectricEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceElectric(String deviceNo, QdDeviceEntity device);
}
