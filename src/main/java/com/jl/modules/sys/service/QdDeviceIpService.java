/*
 * Declares a MyBatis-Plus service for QdDeviceIpEntity records with a paged query and two boolean
 * updates, each taking a whole QdDeviceIpEntity.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceIpEntity;

import java.util.Map;

public interface QdDeviceIpService extends IService<QdDeviceIpEntity> {

    PageUtils queryPage(Map<String, Object> params);

    boolean nettyUpdateIpAddress(QdDeviceIpEntity deviceIp);

    boolean nettyUpdateTcpInfo(QdDeviceIpEntity deviceIp);
}
