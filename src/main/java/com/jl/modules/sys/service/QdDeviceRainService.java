/*
 * Declares a MyBatis-Plus service for QdDeviceRainEntity records, adding a paged query and a
 * handler taking a device number with its QdDeviceEntity.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceRainEntity;

import java.util.Map;

public interface QdDeviceRainService extends IService<QdDeviceRainEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceRain(String deviceNo, QdDeviceEntity device);
}
