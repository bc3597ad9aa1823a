/*
 * Declares a MyBatis-Plus service for QdDeviceZchEntity records: a paged query, a device handler,
 * and a boolean status update by device number with boxed Integer channel and status.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceZchEntity;

import java.util.Map;

public interface QdDeviceZchService extends IService<QdDeviceZchEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceZch(String deviceNo, QdDeviceEntity device);

    boolean nettyUpdateDeviceZchStatus(String deviceNo,Integer channel,Integer status);
}
