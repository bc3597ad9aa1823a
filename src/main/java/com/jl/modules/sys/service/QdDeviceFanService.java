/*
 * Declares a MyBatis-Plus service for QdDeviceFanEntity records with a paged query and a switch
 * update by device number, channel string and int status.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceFanEntity;

import java.util.Map;

public interface QdDeviceFanService extends IService<QdDeviceFanEntity> {

    PageUtils queryPage(Map<String, Object> params);

    boolean nettyUpdateFanSwitch(String deviceNo,String channel,int status);
}
