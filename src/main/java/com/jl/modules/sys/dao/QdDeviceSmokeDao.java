package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceSmokeEntity;

/**
 * 烟感
 */
public interface QdDeviceSmokeDao extends BaseMapper<QdDeviceSmokeEntity> {

}
