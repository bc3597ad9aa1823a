package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceAlertLinkageEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;

/**
 * 告警联动
 */
public interface QdDeviceAlertLinkageService extends IService<QdDeviceAlertLinkageEntity> {

    /**
     * 内部告警发生（state 1）时执行它的联动
     */
    void deviceAlertInLinkage(QdDeviceAlertInEntity alertIn, int state);

    /**
     * 联动告警输出：操作 operation（1=打开 2=关闭），并记下告警输出的状态 state
     */
    void deviceAlertInLinkageOut(QdDeviceAlertLinkageEntity linkage, int operation, int state);

    /**
     * 联动输出口：操作 operation（1=打开 2=关闭）
     */
    void deviceAlertInLinkageIn(QdDeviceOutEntity out, QdDeviceAlertLinkageEntity linkage, int operation);
}
