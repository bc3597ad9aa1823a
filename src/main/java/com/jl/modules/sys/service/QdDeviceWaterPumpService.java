/*
 * Contract for water pumps and fans (type 0 and 1): paging them per device, switching them and
 * setting their mode by record id with a boolean result, and folding a device's raw reported data
 * into pump records. Run time of running units is settled once the device stops reporting.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceWaterPumpEntity;

import java.util.Map;

/**
 * 水泵与风机
 */
public interface QdDeviceWaterPumpService extends IService<QdDeviceWaterPumpEntity> {

    /**
     * 参数 deviceId、type（0=水泵 1=风机）
     */
    PageUtils queryPage(Map<String, Object> params);

    /**
     * 水泵开关：1=启动 2=停止 3=复位
     */
    boolean nettySetWaterPumpStatus(Long id, int type);

    /**
     * 风机开关：1=启动 2=停止
     */
    boolean nettySetWindMachineStatus(Long id, int type);

    /**
     * 水泵模式：1=手动 2=自动
     */
    boolean nettySetWaterPumpMode(Long id, int mode);

    boolean updateWaterPump(QdDeviceWaterPumpEntity waterPump);

    void deviceWaterPump(String data, QdDeviceEntity device);

    /**
     * 设备不再上报时，结算其运行中水泵、风机的运行时间
     */
    void saveWaterPumpRunTime(QdDeviceEntity device);
}
