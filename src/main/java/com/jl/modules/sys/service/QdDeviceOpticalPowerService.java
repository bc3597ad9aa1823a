/*
 * Declares a MyBatis-Plus service for QdDeviceOpticalPowerEntity records: a paged query, a boolean
 * update for one entity, and a handler taking a list of entities rather than a device number.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceOpticalPowerEntity;

import java.util.List;
import java.util.Map;

public interface QdDeviceOpticalPowerService extends IService<QdDeviceOpticalPowerEntity> {

    PageUtils queryPage(Map<String, Object> params);

    boolean nettyUpdateOpticalPower(QdDeviceOpticalPowerEntity opticalPowerEntity);

    void deviceOpticalPower(List<QdDeviceOpticalPowerEntity> opticalPower);
}
