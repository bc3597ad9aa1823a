/*
 * Declares a MyBatis-Plus service for QdDeviceOutEntity records: two device handlers, a paged
 * query, a status update by device id, and three boolean requests keyed by a code string.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;

import java.util.Map;

public interface QdDeviceOutService extends IService<QdDeviceOutEntity> {

    void devicePower(String deviceNo, QdDeviceEntity device);

    void deviceCurrent(String deviceNo, QdDeviceEntity device);

    PageUtils queryPage(Map<String, Object> params);

    void updateStatusByDeviceId(Long deviceId,Integer status);

    boolean nettyUpdateDeviceOutStatus(String code,Integer out,Integer status);

    /**
     * Takes only the code and status, with no out argument, unlike nettyUpdateDeviceOutStatus.
     */
    boolean nettyUpdateDeviceOutStatusAll(String code,Integer status);

    /**
     * The limit travels as a String while out is an Integer.
     */
    boolean nettyUpdateElecMax(String code,Integer out,String elecMax);
}
