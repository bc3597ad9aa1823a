/*
 * Declares a MyBatis-Plus service for QdDeviceMacEntity records: a paged query, two handlers
 * taking a device number with its QdDeviceEntity, an unbind by device number, and boolean search
 * and set requests.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMacEntity;

import java.util.Map;

public interface QdDeviceMacService extends IService<QdDeviceMacEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceMac(String deviceNo, QdDeviceEntity device);

    void deviceMacIp(String deviceNo, QdDeviceEntity device);

    void unboundById(String deviceNo);

    boolean nettySearchMac(String deviceNo);

    boolean nettySetMac(String deviceNo, String mac);
}
