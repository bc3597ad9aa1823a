/*
 * Declares a MyBatis-Plus service for QdDeviceCircuitBreakerEntity records: a paged query, two
 * handlers each taking a device number with its QdDeviceEntity, and a status setter keyed by a
 * String id.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceCircuitBreakerEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.Map;

public interface QdDeviceCircuitBreakerService extends IService<QdDeviceCircuitBreakerEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceCircuitBreaker(String deviceNo, QdDeviceEntity device);

    void deviceCircuitBreakerConfig(String deviceNo, QdDeviceEntity device);

    boolean setStatus(String id,int status);
}
