/*
 * Manages air-conditioner rows, parses their reported data and sends temperature settings to the
 * device.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceAirEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.Map;

/**
 * 空调
 */
public interface QdDeviceAirService extends IService<QdDeviceAirEntity> {

    PageUtils queryPage(Map<String, Object> params);

    /**
     * Parses the raw data string a device reports for its air conditioner and stores it against
     * that device.
     */
    void deviceAir(String data, QdDeviceEntity device);

    /**
     * 发送空调的温度设定
     */
    boolean nettySendDeviceAirSet(QdDeviceAirEntity air);
}
