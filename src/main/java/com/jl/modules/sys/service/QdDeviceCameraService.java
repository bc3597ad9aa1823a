/*
 * Declares a MyBatis-Plus service for QdDeviceCameraEntity records with a paged query and a
 * boolean photograph request by device number.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceCameraEntity;

import java.util.Map;

public interface QdDeviceCameraService extends IService<QdDeviceCameraEntity> {

    PageUtils queryPage(Map<String, Object> params);

    boolean nettyPhotograph(String deviceNo);
}
