/*
 * Manages switch port isolation. It sends and queries protocol-port filters, cancels or lowers
 * isolation for a device, and parses the isolation data a device reports.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxQuarantineEntity;

import java.util.Map;

/**
 * 端口隔离：上联口（type 1）为协议端口过滤，下联口（type 2）为物理端口隔离
 */
public interface QdDevicePbxQuarantineService extends IService<QdDevicePbxQuarantineEntity> {

    PageUtils queryPage(Map<String, Object> params);

    /**
     * 下发协议端口过滤，data 为 18 字节的十六进制
     */
    boolean nettySetAgreement(String deviceNo, String data);

    /**
     * 查询协议端口过滤，设备以 pbxQuarantine 上报
     */
    boolean nettyQueryAgreement(String deviceNo);

    /**
     * The device id is passed as a string in this and the next two methods.
     */
    void cancelAgreementBydeviceId(String deviceId);

    void noQuarantena(String deviceId);

    void downQuarantena(String deviceId);

    /**
     * This parses the data the device sends back after nettyQueryAgreement.
     */
    void pbxQuarantine(String data, QdDeviceEntity device);

    /**
     * This parses reported isolation data, as opposed to the protocol-filter reply handled by
     * pbxQuarantine.
     */
    void deviceQuarantine(String data, QdDeviceEntity device);
}
