/*
 * Manages maintenance staff accounts and adds paged listing to the MyBatis-Plus IService.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdAccountEntity;

import java.util.Map;

/**
 * 维护人员
 */
public interface QdAccountService extends IService<QdAccountEntity> {

    PageUtils queryPage(Map<String, Object> params);
}
