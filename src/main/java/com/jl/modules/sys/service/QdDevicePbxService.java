/*
 * Declares a MyBatis-Plus service for QdDevicePbxEntity records: a paged query, a device handler,
 * a status update by device id, and boolean requests that update status, set a quarantine time
 * given as a String, and query quarantine.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxEntity;

import java.util.Map;

public interface QdDevicePbxService extends IService<QdDevicePbxEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceLink(String deviceNo, QdDeviceEntity device);

    void updateStatusByDeviceId(Long deviceId, Integer status);

    /**
     * link and type are primitives and must both be supplied.
     */
    boolean nettyUpdateStatus(String deviceNo, int link, int type);

    boolean nettySetQuarantine(String deviceNo, String time);

    boolean nettyQueryQuarantine(String deviceNo);
}
