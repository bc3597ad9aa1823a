/*
 * Declares the dictionary service over SysDictEntity, adding only a paged query driven by a
 * parameter map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.SysDictEntity;

import java.util.Map;

/**
 * 字典表
 * 
 */
public interface SysDictService extends IService<SysDictEntity> {
	
	PageUtils queryPage(Map<String, Object> params);
}
