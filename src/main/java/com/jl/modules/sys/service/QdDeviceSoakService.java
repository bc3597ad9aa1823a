/*
 * Declares a MyBatis-Plus service for QdDeviceSoakEntity records that adds only a paged query.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceSoakEntity;

import java.util.Map;

public interface QdDeviceSoakService extends IService<QdDeviceSoakEntity> {

    PageUtils queryPage(Map<String, Object> params);
}
