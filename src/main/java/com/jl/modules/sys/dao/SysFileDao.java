package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.SysFileEntity;

/**
 * 后台管理系统，开放接口api存储文件路径
 *
 */
public interface SysFileDao extends BaseMapper<SysFileEntity> {
	
}
