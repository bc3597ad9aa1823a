package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceThunderEntity;

/**
 * 防雷
 */
public interface QdDeviceThunderDao extends BaseMapper<QdDeviceThunderEntity> {

}
