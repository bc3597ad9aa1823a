/*
 * Declares the system log service over SysLogEntity, adding only a paged query driven by a
 * parameter map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.SysLogEntity;

import java.util.Map;

/**
 * 系统日志
 * 
 */
public interface SysLogService extends IService<SysLogEntity> {

	public PageUtils queryPage(Map<String, Object> params);
}
