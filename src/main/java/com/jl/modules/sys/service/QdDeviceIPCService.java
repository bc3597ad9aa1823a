/*
 * Declares a MyBatis-Plus service for QdDeviceIPCEntity records with a paged query, a handler
 * taking a device number with its QdDeviceEntity, and a boolean search request by device number.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIPCEntity;

import java.util.Map;

public interface QdDeviceIPCService extends IService<QdDeviceIPCEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceIPC(String deviceNo, QdDeviceEntity device);

    boolean nettySearchIPC(String deviceNo);
}
