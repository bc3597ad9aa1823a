package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceFanEntity;

/**
 * 风扇
 */
public interface QdDeviceFanDao extends BaseMapper<QdDeviceFanEntity> {

}
