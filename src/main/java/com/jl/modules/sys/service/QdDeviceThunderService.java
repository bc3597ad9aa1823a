/*
 * Declares a MyBatis-Plus service for QdDeviceThunderEntity records that adds only a paged query.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceThunderEntity;

import java.util.Map;

public interface QdDeviceThunderService extends IService<QdDeviceThunderEntity> {

    PageUtils queryPage(Map<String, Object> params);
}
