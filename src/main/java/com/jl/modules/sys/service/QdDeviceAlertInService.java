/*
 * Declares a MyBatis-Plus service for QdDeviceAlertInEntity records with a paged query, a handler
 * keyed by device number with its QdDeviceEntity, a status update returning an R result, and a
 * lookup of linkage rows by alert id.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.List;
import java.util.Map;

public interface QdDeviceAlertInService extends IService<QdDeviceAlertInEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceWarnIn(String deviceNo, QdDeviceEntity device);

    /**
     * 更新状态到netty
     * @param device 设备实体的防区设备
     * @param alertIn 需要设置状态的防区设置实体
     * @param status 状态
     * @return 结果
     */
    R nettyUpdateAlertInSwitch(QdDeviceEntity device,QdDeviceAlertInEntity alertIn,Integer status);

    List<Map<String,Object>> selectDeviceLinkageList(Long alertId);
}
