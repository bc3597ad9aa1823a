/*
 * Declares a MyBatis-Plus service for QdDeviceAcEntity records, adding a paged query and a handler
 * that takes a device number with its QdDeviceEntity.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceAcEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.Map;

public interface QdDeviceAcService extends IService<QdDeviceAcEntity> {

    void deviceAc(String deviceNo, QdDeviceEntity device);

    PageUtils queryPage(Map<String, Object> params);

}
