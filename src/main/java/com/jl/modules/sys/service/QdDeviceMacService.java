package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMacEntity;

import java.util.Map;

public interface QdDeviceMacService extends IService<QdDeviceMacEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceMac(String data, QdDeviceEntity device);

    void deviceMacIp(String data, QdDeviceEntity device);

    /**
     * Takes the row id as a string; no numeric id is passed.
     */
    void unboundById(String id);

    boolean nettySearchMac(String deviceNo);

    /**
     * data is the hex binding table, passed as a String alongside the device number.
     */
    boolean nettySetMac(String deviceNo, String data);
}
