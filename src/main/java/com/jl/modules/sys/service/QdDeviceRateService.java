/*
 * Declares a MyBatis-Plus service for QdDeviceRateEntity records: a paged query, a device handler,
 * and boolean set and query requests by device number, the set request carrying its rate values as
 * a String-keyed map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceRateEntity;

import java.util.Map;

public interface QdDeviceRateService extends IService<QdDeviceRateEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceSelectRate(String deviceNo, QdDeviceEntity device);

    boolean nettySetRate(String deviceNo, Map<String, Object> rate);

    boolean nettyQueryRate(String deviceNo, String times);
}
