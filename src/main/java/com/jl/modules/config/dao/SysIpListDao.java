package com.jl.modules.config.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.config.entity.SysIpListEntity;

/**
 * 黑白名单
 */
public interface SysIpListDao extends BaseMapper<SysIpListEntity> {

}
