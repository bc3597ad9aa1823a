/*
 * Manages managed-switch rows and adds paged listing to the MyBatis-Plus IService.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDevicePbxManagedEntity;

import java.util.Map;

/**
 * 网管交换机
 */
public interface QdDevicePbxManagedService extends IService<QdDevicePbxManagedEntity> {

    PageUtils queryPage(Map<String, Object> params);
}
