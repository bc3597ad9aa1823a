package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.SysOperationLog;

/**
 * 操作日志管理
 *
 */
public interface SysOperationLogDao extends BaseMapper<SysOperationLog> {
	
}
