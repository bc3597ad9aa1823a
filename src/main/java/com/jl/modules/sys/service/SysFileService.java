/*
 * Declares the file-upload record service over SysFileEntity, adding only a paged query driven by
 * a parameter map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.SysFileEntity;

import java.util.Map;

/**
 * 文件上传
 * 
 */
public interface SysFileService extends IService<SysFileEntity> {

	PageUtils queryPage(Map<String, Object> params);


}
