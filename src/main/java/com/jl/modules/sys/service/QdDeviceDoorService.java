package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceDoorEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.Map;

public interface QdDeviceDoorService extends IService<QdDeviceDoorEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceDoor(String deviceNo, QdDeviceEntity device);

    /**
     * setno and status are boxed Integers, so the types allow null for either.
     */
    boolean nettySetDoor(String deviceNo, Integer setno, Integer status);

}
