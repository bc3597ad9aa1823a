package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceLeakageEntity;

/**
 * 零序检测
 */
public interface QdDeviceLeakageDao extends BaseMapper<QdDeviceLeakageEntity> {

}
