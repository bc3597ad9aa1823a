/*
 * Declares a MyBatis-Plus service for QdDeviceSmokeEntity records that adds only a paged query.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceSmokeEntity;

import java.util.Map;

public interface QdDeviceSmokeService extends IService<QdDeviceSmokeEntity> {

    PageUtils queryPage(Map<String, Object> params);
}
