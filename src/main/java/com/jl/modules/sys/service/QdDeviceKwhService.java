/*
 * Declares a MyBatis-Plus service for QdDeviceKwhEntity records: a paged query, a device handler,
 * a boolean reset by record id, and report data returned as a String-keyed map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceKwhEntity;

import java.util.Map;

public interface QdDeviceKwhService extends IService<QdDeviceKwhEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceKwh(String deviceNo, QdDeviceEntity device);

    boolean nettyResetKwhData(Long id);

    Map<String, Object> getReportData();

}
