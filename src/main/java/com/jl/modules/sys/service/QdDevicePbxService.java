package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxEntity;

import java.util.Map;

public interface QdDevicePbxService extends IService<QdDevicePbxEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceLink(String data, QdDeviceEntity device);

    void updateStatusByDeviceId(Long deviceId, Integer status);

    /**
     * link and type are primitives and must both be supplied.
     */
    boolean nettyUpdateStatus(String deviceNo, int link, int type);

    /**
     * data is passed as a hex String, not as a number.
     */
    boolean nettySetQuarantine(String deviceNo, String data);

    boolean nettyQueryQuarantine(String deviceNo);
}
