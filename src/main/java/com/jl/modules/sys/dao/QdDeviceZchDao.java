package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceZchEntity;

/**
 * 重合闸
 */
public interface QdDeviceZchDao extends BaseMapper<QdDeviceZchEntity> {

}
