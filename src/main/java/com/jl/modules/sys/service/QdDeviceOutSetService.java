/*
 * Declares a MyBatis-Plus service for QdDeviceOutSetEntity records: a paged query, a device
 * handler, and a boolean status update taking a code string with Integer out and status.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutSetEntity;

import java.util.Map;

public interface QdDeviceOutSetService extends IService<QdDeviceOutSetEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceOutSet(String deviceNo, QdDeviceEntity device);

    boolean nettyUpdateDeviceOutSetStatus(String code,Integer out,Integer status);
}
