package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.SysDictEntity;

/**
 * 数据字典
 *
 */
public interface SysDictDao extends BaseMapper<SysDictEntity> {
	
}
