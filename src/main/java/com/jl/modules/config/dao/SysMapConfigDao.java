package com.jl.modules.config.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.config.entity.SysMapConfigEntity;

/**
 * 地图配置
 */
public interface SysMapConfigDao extends BaseMapper<SysMapConfigEntity> {

}
