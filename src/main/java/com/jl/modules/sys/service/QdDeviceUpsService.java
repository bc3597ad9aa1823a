/*
 * Declares a MyBatis-Plus service for QdDeviceUpsEntity records, adding a paged query and a
 * handler taking a device number with its QdDeviceEntity.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceUpsEntity;

import java.util.Map;

public interface QdDeviceUpsService extends IService<QdDeviceUpsEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceUps(String deviceNo, QdDeviceEntity device);
}
