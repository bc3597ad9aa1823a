package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceHjjcEntity;

/**
 * 环境监测
 */
public interface QdDeviceHjjcDao extends BaseMapper<QdDeviceHjjcEntity> {

}
