/*
 * Declares the operation-log service over SysOperationLog: inserting one entry and reporting
 * success as a boolean, and paging logs by a parameter map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.SysOperationLog;

import java.util.Map;

public interface SysOperationLogService extends IService<SysOperationLog> {

	boolean insertLog(SysOperationLog log);

	PageUtils queryPage(Map<String, Object> params);

}
